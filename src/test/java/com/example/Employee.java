/*
 * Test entity whose fingerprint covers its id, name and salary but not the note, so tests can
 * rewrite the note column and still read the row.
 */
package com.example;

import javax.persistence.Entity;

import org.apache.commons.lang3.Validate;
import org.melmevik.hibernate.persistence.common.Fingerprintable;
import org.melmevik.hibernate.persistence.common.FingerprintableBaseEntity;
import org.melmevik.hibernate.persistence.common.IgnoreFingerprint;

@Entity
@Fingerprintable
public class Employee extends FingerprintableBaseEntity {
	private static final long serialVersionUID = 1L;

	private String name;
	private Integer salary;
	@IgnoreFingerprint
	private String note;

	/**
	 * Hibernate needs the no-argument constructor to instantiate the rows it loads.
	 */
	public Employee() {
	}

	public Employee(String name, Integer salary) {
		this.name = name;
		this.salary = salary;
	}

	@Override
	public void validate() {
		// Rejects a null name with NullPointerException and an empty or whitespace-only one, such
		// as " ", with IllegalArgumentException.
		Validate.notBlank(name, "Name is mandatory.");
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getSalary() {
		return salary;
	}

	public void setSalary(Integer salary) {
		this.salary = salary;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
