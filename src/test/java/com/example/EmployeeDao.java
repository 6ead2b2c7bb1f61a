/*
 * Fixes the generic DAO's entity type to Employee through its type argument.
 */
package com.example;

import org.melmevik.hibernate.persistence.common.BaseEntityDao;

public class EmployeeDao extends BaseEntityDao<Employee> {
}
