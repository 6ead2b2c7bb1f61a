/*
 * Offers the same fingerprint-checked DAO contract as AbstractEntityDao, but reaches Hibernate by
 * unwrapping a container-injected EntityManager to a Session. Instances must therefore be created
 * by a container that honours @PersistenceContext. Writes stamp the fingerprint of Fingerprintable
 * entities before saving, and reads recompute it and throw InvalidFingerPrintException on a
 * mismatch. Unlike AbstractEntityDao, update also requires an id, and deleteById takes a long.
 */
package org.melmevik.hibernate.persistence.common;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.lang3.Validate;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.internal.SessionFactoryImpl;

public abstract class BaseEntityManagerDao<T extends AbstractEntity> {
	
	/**
	 * Null until the container injects it, so any session method called earlier throws
	 * NullPointerException.
	 */
	@PersistenceContext
    protected EntityManager entityManager;
	
	/**
	 * Typed as Class<?>, so findById casts the loaded object to T unchecked.
	 */
	protected final Class<?> entityClass;
	
	public BaseEntityManagerDao() {
		entityClass = Generics.getTypedParameter(getClass());
	}
	
	public Session currentSession() {
		return entityManager.unwrap(Session.class);
	}
	
	protected Criteria criteria() {
		return criteria(currentSession());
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
		updateFingerPrint(entity);
		currentSession.save(Preconditions.checkNotNull(entity));
		return entity;
	}
	
	protected Long generateUniqueId() {
		// The dialect is taken from the session's factory, and the id comes from the ID_SEQ sequence.
		SessionFactoryImpl sessionFactoryImpl = (SessionFactoryImpl) currentSession().getSessionFactory();
		String sql = sessionFactoryImpl.getDialect().getSequenceNextValString("ID_SEQ");
		SQLQuery q = currentSession().createSQLQuery(sql);
		// The cast assumes the driver returns the sequence value as a BigInteger.
		return ((BigInteger) q.uniqueResult()).longValue();
	}

	public void update(final T entity) {
		Preconditions.checkNotNull(entity);
		// An entity without an id is rejected before validation and fingerprinting.
		Preconditions.checkNotNull(entity.getId());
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
		// Loading by entity name through the passed session uses neither entityManager nor
		// validateFingerPrint. A static caller can therefore re-stamp a row whose fingerprint no
		// longer matches.
		R entity = (R) session.get(entityClassName, Preconditions.checkNotNull(id));
		Preconditions.checkNotNull(entity);
		Preconditions.checkNotNull(entity.getId());
		entity.validate();
		updateFingerPrint(entity);
		session.update(entity);
	}
	
	public void deleteById(long id) {
		Session session = currentSession();
		// The long is boxed to Long, so this suits entities whose identifier is a Long. A missing
		// row fails with the message, and a mismatched fingerprint throws
		// InvalidFingerPrintException.
		session.delete(Preconditions.checkNotNull(findById(id), "No row for the given id:%s", id));
	}
	
	public T findById(final Serializable id) {
		// A missing row yields null, which validateFingerPrint passes through unchanged.
		T entity = (T) currentSession().get(entityClass, Preconditions.checkNotNull(id));	
		validateFingerPrint(entity);
		return entity;
	}
	
	public T uniqueResult(Criteria criteria) {
		T result = (T) criteria.uniqueResult();
		validateFingerPrint(result);
		return result;
	}
	
	public List<T> list(Criteria criteria) {
		// All elements are checked before returning, so one altered row fails the whole list.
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
		// Only classes carrying Fingerprintable directly are stamped, because the annotation is
		// not @Inherited. They must extend FingerprintableBaseEntity, or the cast fails.
		if (entity.getClass().isAnnotationPresent(Fingerprintable.class)) {
			((FingerprintableBaseEntity) entity).setFingerPrint(
					((FingerprintableBaseEntity) entity).generateFingerPrint());
		}
	}
	
	protected void validateFingerPrint(T entity) {
		if (entity != null && entity.getClass().isAnnotationPresent(Fingerprintable.class)) {
			FingerprintableBaseEntity fe = (FingerprintableBaseEntity) entity;
			// A null stored fingerprint, as on a row written outside persist or update, does not
			// equal a non-null generated one, so it throws.
			if (!fe.generateFingerPrint().equals(fe.getFingerPrint())) {
				throw new InvalidFingerPrintException(
						"Fingerprint mismatch for the given id:" + entity.getId()
								+ ". Make sure the fingerprint value is not altered outside of the application.");
			}
		}
	}
}
