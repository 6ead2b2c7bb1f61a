/*
 * Generic Hibernate DAO for one entity type. The session factory comes from HibernateUtils and the
 * entity class from the subclass's type argument, and both are fixed at construction. Writes stamp
 * a freshly generated fingerprint on Fingerprintable entities before saving. Reads recompute the
 * fingerprint and throw InvalidFingerPrintException when it differs from the stored one. The query
 * helpers work on getCurrentSession, so a current session must be bound.
 */
package org.melmevik.hibernate.persistence.common;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.internal.SessionFactoryImpl;
import org.hibernate.transform.Transformers;
import org.melmevik.hibernate.persistence.util.HibernateUtils;

/**
 * @see #uniqueResult(Criteria)
 * @see #list(Criteria)
 * @see #listAll()
 */
public abstract class AbstractEntityDao<T extends AbstractEntity> {
	
	protected final SessionFactory sessionFactory;
	protected final Class<T> entityClass;
	
	public AbstractEntityDao() {
    	// Throws NullPointerException at construction when HibernateUtils has no session factory,
    	// so DAOs must be created after that factory is set up.
    	sessionFactory = Preconditions.checkNotNull(HibernateUtils.getSessionFactory());
    	entityClass = Generics.getTypedParameter(getClass());
	}
	
	public Session currentSession() {
		return sessionFactory.getCurrentSession();
	}
	
	public Session openSession() {
		return sessionFactory.openSession();
	}
	
	protected Criteria criteria() {
		return criteria(currentSession());
	}
	
	protected Criteria select(String... properties) {
		return select(entityClass, properties);
	}
	
	/**
	 * Selects the named properties into the given POJO.
	 * The properties' names should be exactly same as the POJO property names.
	 */
	protected Criteria select(Class<?> resultClass , String... properties) {		
		Validate.notEmpty(properties, "Selection properties must not be empty.");
		Validate.notNull(resultClass, "Result class shall not be null.");
		
		Criteria criteria = criteria(currentSession());
		ProjectionList projectionList = Projections.projectionList();
		for (String property : properties) {
		    // Each property is aliased with its own name so that aliasToBean calls the setter of
		    // the same name. For example, select(Dto.class, "name") fills Dto.setName from the
		    // name property.
		    projectionList.add(Projections.property(property), property);
		}		
		criteria.setProjection(projectionList);
		criteria.setResultTransformer(Transformers.aliasToBean(resultClass));
		return criteria;
	}
	
	protected Query getNamedQuery(final String namedQuery) {
		return getNamedQuery(currentSession(), namedQuery);
	}
	
	protected Query createQuery(final String queryString) {
		return createQuery(currentSession(), queryString);
	}
	
	protected Query createSQLQuery(final String queryString) {
		return createSQLQuery(currentSession(), queryString);
	}
	
	protected Criteria criteria(Session session) {
		return session.createCriteria(entityClass);
	}
	
	protected Query getNamedQuery(Session session, final String namedQuery) {
		return session.getNamedQuery(namedQuery);
	}
	
	protected Query createQuery(Session session, final String queryString) {
		return session.createQuery(queryString);
	}
	
	protected Query createSQLQuery(Session session, final String queryString) {
		return session.createSQLQuery(queryString);
	}
		
	public T persist(final T entity) {
		entity.validate();
		Session currentSession = currentSession();
		// The fingerprint is set after validation and before save, so the saved row carries a
		// fingerprint that matches the validated state.
		updateFingerPrint(entity);
		currentSession.save(Preconditions.checkNotNull(entity));
		return entity;
	}
	
	protected Long generateUniqueId() {
		// Requires the factory to be Hibernate's SessionFactoryImpl. The dialect turns ID_SEQ into
		// its next-value SQL, and the cast assumes the driver returns that value as a BigInteger.
		SessionFactoryImpl sessionFactoryImpl = (SessionFactoryImpl) sessionFactory;
		String sql = sessionFactoryImpl.getDialect().getSequenceNextValString("ID_SEQ");
		SQLQuery q = sessionFactory.getCurrentSession().createSQLQuery(sql);
		return ((BigInteger) q.uniqueResult()).longValue();
	}

	public void update(final T entity) {
		Preconditions.checkNotNull(entity);
		entity.validate();
		Session currentSession = currentSession();
		updateFingerPrint(entity);
		currentSession.update(entity);
	}
	
	/**
	 * Loads the entity of the given class name and id, recalculates its fingerprint
	 * and updates it in the given session.
	 */
	public static <R extends AbstractEntity> void recalculateFingerPrint(long id, 
			String entityClassName, Session session) {
		Validate.notBlank(entityClassName, "Entity class name is mandatory.");
		// Loading by entity name through the given session bypasses validateFingerPrint. That is
		// what lets a row whose fingerprint no longer matches be loaded and re-stamped here.
		R entity = (R) session.get(entityClassName, Preconditions.checkNotNull(id));
		Preconditions.checkNotNull(entity);
		Preconditions.checkNotNull(entity.getId());
		entity.validate();
		updateFingerPrint(entity);
		session.update(entity);
	}
	
	public void deleteById(final Serializable id) {
		Session session = currentSession();
		// Goes through findById. A missing row yields null, which fails with the message below,
		// and a mismatched fingerprint throws InvalidFingerPrintException instead of deleting the
		// row.
		session.delete(Preconditions.checkNotNull(findById(id), "No row for the given id:%s", id));
	}
	
	public T findById(final Serializable id) {
		T entity = currentSession().get(entityClass, Preconditions.checkNotNull(id));	
		validateFingerPrint(entity);
		return entity;
	}
	
	public T uniqueResult(Criteria criteria) {
		T result = (T) criteria.uniqueResult();
		validateFingerPrint(result);
		return result;
	}
	
	public List<T> list(Criteria criteria) {
		// Every element is checked before returning, so one altered row makes the whole call
		// throw.
		List<T> results = criteria.list();
		for (T entity : results) {
			validateFingerPrint(entity);
		}		
		return results;
	}
	
	public List<T> listAll() {
		List<T> results = criteria().list();
		for (T entity : results) {
			validateFingerPrint(entity);
		}		
		return results;
	}	
	
	public T uniqueResult(Query query) {
		T result = (T) query.uniqueResult();
		validateFingerPrint(result);
		return result;
	}
	
	public List<T> list(Query query) {
		List<T> results = query.list();
		for (T entity : results) {
			validateFingerPrint(entity);
		}
		return results;
	}
	
	public T uniqueResult(SQLQuery query) {
		T result = (T) query.uniqueResult();
		validateFingerPrint(result);
		return result;
	}
	
	public List<T> list(SQLQuery query) {
		// Each element is treated as T, so the query must map rows to the entity, for example with
		// addEntity.
		List<T> results = query.list();
		for (T entity : results) {
			validateFingerPrint(entity);
		}
		return results;
	}
	

	private static void updateFingerPrint(AbstractEntity entity) {
		// Fingerprintable is not @Inherited, so only classes that carry it directly are stamped.
		// Such classes must extend FingerprintableBaseEntity, or the cast throws
		// ClassCastException.
		if (entity.getClass().isAnnotationPresent(Fingerprintable.class)) {
			((FingerprintableBaseEntity) entity).setFingerPrint(
					((FingerprintableBaseEntity) entity).generateFingerPrint());
		}
	}
	
	protected void validateFingerPrint(T entity) {
		if (entity != null && entity.getClass().isAnnotationPresent(Fingerprintable.class)) {
			FingerprintableBaseEntity fe = (FingerprintableBaseEntity) entity;
			// A row written outside persist or update has a null stored fingerprint. That never
			// equals a non-null generated value, so loading it throws.
			if (!fe.generateFingerPrint().equals(fe.getFingerPrint())) {
				throw new InvalidFingerPrintException(
						"Fingerprint mismatch for the given id:" + entity.getId()
								+ ". Make sure the fingerprint value is not altered outside of the application.");
			}
		}
	}
}
