/*
 * Checks UnitOfWorkInterceptor through a Units instance built by Guice: a read-write unit commits,
 * a throwing one rolls back, a read-only one keeps changes to loaded entities out of the database,
 * and the annotated cache mode reaches the session.
 */
package org.melmevik.hibernate.interceptor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.example.Employee;
import com.example.EmployeeDao;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.matcher.Matchers;

import org.junit.jupiter.api.Test;

class UnitOfWorkInterceptorTest {

	public static class Units {
		private final EmployeeDao employeeDao = new EmployeeDao();

		@UnitOfWork
		public Employee hire(Employee employee) {
			return employeeDao.persist(employee);
		}

		@UnitOfWork
		public void hireThenFail(Employee employee) {
			employeeDao.persist(employee);
			throw new IllegalStateException("failed");
		}

		/** Returns the salary as loaded, and raises it. */
		@UnitOfWork(readOnly = true)
		public int raise(long id) {
			// In a read-only session, loaded entities are not dirty-checked, so the salary change
			// below is never flushed.
			Employee employee = employeeDao.findById(id);
			int salary = employee.getSalary();
			employee.setSalary(salary + 1);
			return salary;
		}

		@UnitOfWork(cacheMode = CacheMode.IGNORE)
		public org.hibernate.CacheMode cacheMode() {
			return employeeDao.currentSession().getCacheMode();
		}
	}

	private final Units units = Guice.createInjector(new AbstractModule() {
		@Override
		protected void configure() {
			bindInterceptor(Matchers.any(), Matchers.annotatedWith(UnitOfWork.class), new UnitOfWorkInterceptor());
		}
	}).getInstance(Units.class);

	@Test
	void readWriteCommitsAndReadOnlyWritesNothing() {
		long id = units.hire(new Employee("Ada", 10)).getId();
		// Ada is stored with salary 10; the first raise returns 10 and sets 11 only in memory, so
		// the second raise loads 10 again.
		assertEquals(10, units.raise(id));
		assertEquals(10, units.raise(id));
	}

	@Test
	void failureRollsBack() {
		Employee grace = new Employee("Grace", 10);
		assertThrows(IllegalStateException.class, () -> units.hireThenFail(grace));
		// With the insert rolled back, raise finds no employee, and reading its salary throws.
		assertThrows(NullPointerException.class, () -> units.raise(grace.getId()));
	}

	@Test
	void cacheModeIsTheSessions() {
		assertEquals(org.hibernate.CacheMode.IGNORE, units.cacheMode());
	}
}
