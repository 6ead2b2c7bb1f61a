/*
 * Assigns each new entity an id from the ID_SEQ sequence before the inherited persist runs.
 */
package org.melmevik.hibernate.persistence.common;

public abstract class BaseEntityDao<T extends BaseEntity> extends AbstractEntityDao<T> {		
	
	@Override
	public T persist(final T entity) {
		entity.setId(generateUniqueId());
		return super.persist(entity);
	}		
}
