package org.melmevik.hibernate.persistence.common;

import java.io.Serializable;

import javax.persistence.MappedSuperclass;

/**
 * The root of every entity the DAOs handle.
 */
@MappedSuperclass
public abstract class AbstractEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Subclasses narrow the return type, as BaseEntity returns Long.
	 */
	public abstract Serializable getId();

	/**
	 * Checks the entity's own fields; the DAOs call it before every save and update.
	 */
	public abstract void validate();
}
