/*
 * Wraps each intercepted call in one transaction on the thread's current Hibernate session, set
 * read-only and to the cache mode that the method's UnitOfWork annotation gives; the result is
 * returned after commit, and any Throwable rolls the transaction back and is rethrown.
 */
package org.melmevik.hibernate.interceptor;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.melmevik.hibernate.persistence.util.HibernateUtils;

/**
 * Runs each method marked {@link UnitOfWork} in one transaction on the current session.
 */
public class UnitOfWorkInterceptor implements MethodInterceptor {

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		UnitOfWork unitOfWork = invocation.getMethod().getAnnotation(UnitOfWork.class);
		Session session = HibernateUtils.getSessionFactory().getCurrentSession();
		Transaction transaction = session.beginTransaction();
		try {
			session.setDefaultReadOnly(unitOfWork.readOnly());
			// Maps by constant name, so each annotation constant needs a Hibernate CacheMode of
			// the same name or valueOf throws.
			session.setCacheMode(org.hibernate.CacheMode.valueOf(unitOfWork.cacheMode().name()));
			Object result = invocation.proceed();
			transaction.commit();
			return result;
		} catch (Throwable e) {
			transaction.rollback();
			throw e;
		}
	}
}
