package org.melmevik.hibernate.persistence.common;

import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * An entity whose Long id BaseEntityDao takes from the ID_SEQ sequence.
 */
@MappedSuperclass
public abstract class BaseEntity extends AbstractEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * Has no generator, so a DAO must set the id before the entity is saved, as EmployeeManagerDao
	 * does.
	 */
	@Id
	private Long id;

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
