/*
 * Runs EmployeeDao and a DAO built on a JPA EntityManager against the database, each step in its
 * own transaction through tx. A plain SQL update made with alter changes a column without
 * refreshing the fingerprint. For such a row, the tests expect finds, lists, query helpers and
 * deletes to throw InvalidFingerPrintException, unless the column is ignored or the fingerprint
 * has been recalculated. The static helpers are shared with DatabaseCommandTest.
 */
package org.melmevik.hibernate.persistence.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.example.Employee;
import com.example.EmployeeDao;

import java.util.List;
import java.util.function.Supplier;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.hibernate.SQLQuery;
import org.hibernate.criterion.Restrictions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.melmevik.hibernate.persistence.util.HibernateUtils;
import org.melmevik.hibernate.persistence.util.TransactionHelper;

class EntityDaoTest {

	private final EmployeeDao dao = new EmployeeDao();

	/**
	 * With the thread session context, commit or rollback also closes the current session, so each
	 * call starts a fresh session and returns detached entities.
	 */
	static <R> R tx(Supplier<R> work) {
		return TransactionHelper.executeInTransaction(HibernateUtils.getSessionFactory().getCurrentSession(), work);
	}

	static Employee hire(String name, int salary) {
		return tx(() -> new EmployeeDao().persist(new Employee(name, salary)));
	}

	/** Changes a column behind the DAO's back. */
	static void alter(String column, long id) {
		// Writes the text 'altered', so it suits string columns such as name and note.
		tx(() -> HibernateUtils.getSessionFactory().getCurrentSession()
				.createSQLQuery("update Employee set " + column + " = 'altered' where id = :id")
				.setParameter("id", id).executeUpdate());
	}

	@BeforeEach
	void emptyTable() {
		// An empty table keeps counts exact, such as the two rows that listAll returns.
		tx(() -> HibernateUtils.getSessionFactory().getCurrentSession().createSQLQuery("delete from Employee")
				.executeUpdate());
	}

	@Test
	void persistTakesTheIdFromTheSequenceAndFingerprints() {
		Employee ada = hire("Ada", 10);
		// The test expects the sequence to step by one: if Ada got 41, the next value is 42.
		assertEquals(ada.getId() + 1, tx(dao::generateUniqueId));
		assertEquals(ada.generateFingerPrint(), ada.getFingerPrint());
		assertThrows(IllegalArgumentException.class, () -> hire(" ", 10));
	}

	@Test
	void readsRefuseRowsAlteredOutside() {
		long ada = hire("Ada", 10).getId();
		long linus = hire("Linus", 20).getId();
		alter("note", linus);
		assertEquals("altered", tx(() -> dao.findById(linus)).getNote(), "an ignored member is not checked");
		assertEquals(2, tx(dao::listAll).size());

		alter("name", ada);
		// Once the name column is changed, the stored fingerprint no longer matches, and the test
		// expects the delete to fail the same way as the reads.
		assertThrows(InvalidFingerPrintException.class, () -> tx(() -> dao.findById(ada)));
		assertThrows(InvalidFingerPrintException.class, () -> tx(dao::listAll));
		assertThrows(InvalidFingerPrintException.class, () -> tx(() -> {
			dao.deleteById(ada);
			return null;
		}));
		assertNull(tx(() -> dao.findById(-1L)));
	}

	@Test
	void updateRefingerprintsAndDeleteRemoves() {
		Employee ada = hire("Ada", 10);
		String before = ada.getFingerPrint();
		// Fields hash in declaring-class order and then by name, so with id 41 the state text goes
		// from "name=Ada;salary=10;id=41;" to "name=Ada;salary=11;id=41;", and update must store
		// the new hash.
		ada.setSalary(11);
		tx(() -> {
			dao.update(ada);
			return null;
		});
		assertNotEquals(before, ada.getFingerPrint());
		assertEquals(11, tx(() -> dao.findById(ada.getId())).getSalary());
		tx(() -> {
			dao.deleteById(ada.getId());
			return null;
		});
		assertNull(tx(() -> dao.findById(ada.getId())));
	}

	/**
	 * The test expects select to fill this bean through setName; reading the private field works
	 * only because the class is nested here.
	 */
	public static class NameOnly {
		private String name;

		public void setName(String name) {
			this.name = name;
		}
	}

	@Test
	void queryHelpers() {
		long ada = hire("Ada", 10).getId();
		hire("Linus", 20);
		List<?> names = tx(() -> dao.select(NameOnly.class, "name").add(Restrictions.eq("id", ada)).list());
		assertEquals("Ada", ((NameOnly) names.get(0)).name);
		assertEquals(ada, tx(() -> dao.uniqueResult(dao.createQuery("from Employee where name = 'Ada'"))).getId());
		assertEquals(2, tx(() -> dao.list(dao.criteria().add(Restrictions.gt("salary", 5)))).size());
		// The cast exposes addEntity, which maps the plain SQL columns onto Employee.
		assertEquals("Linus", tx(() -> dao.uniqueResult(
				((SQLQuery) dao.createSQLQuery("select * from Employee where salary = 20")).addEntity(Employee.class)))
				.getName());

		alter("name", ada);
		assertThrows(InvalidFingerPrintException.class,
				() -> tx(() -> dao.list(dao.createQuery("from Employee order by salary"))));
	}

	@Test
	void recalculateFingerPrintMendsAnAlteredRow() {
		long ada = hire("Ada", 10).getId();
		alter("name", ada);
		tx(() -> {
			// Takes the id, the entity class name and a session; afterwards the altered row reads
			// back.
			AbstractEntityDao.recalculateFingerPrint(ada, "com.example.Employee", dao.currentSession());
			return null;
		});
		assertEquals("altered", tx(() -> dao.findById(ada)).getName());
	}

	static class EmployeeManagerDao extends BaseEntityManagerDao<Employee> {
		EmployeeManagerDao(EntityManager entityManager) {
			this.entityManager = entityManager;
		}

		@Override
		public Employee persist(Employee entity) {
			// This DAO assigns the id itself before handing the entity to the base persist.
			entity.setId(generateUniqueId());
			return super.persist(entity);
		}
	}

	private static Employee persist(EmployeeManagerDao managerDao, String name) {
		return TransactionHelper.executeInTransaction(managerDao.currentSession(),
				() -> managerDao.persist(new Employee(name, 10)));
	}

	@Test
	void entityManagerDaoKeepsTheSameContract() {
		// The cast relies on the session factory also being a JPA EntityManagerFactory.
		EntityManager entityManager = ((EntityManagerFactory) HibernateUtils.getSessionFactory()).createEntityManager();
		EmployeeManagerDao managerDao = new EmployeeManagerDao(entityManager);
		Employee ada = persist(managerDao, "Ada");
		entityManager.clear();
		TransactionHelper.executeInTransaction(managerDao.currentSession(), () -> {
			Employee found = managerDao.findById(ada.getId());
			found.setSalary(12);
			managerDao.update(found);
			return null;
		});
		entityManager.clear();
		assertEquals(12, managerDao.listAll().get(0).getSalary());
		TransactionHelper.executeInTransaction(managerDao.currentSession(), () -> {
			managerDao.deleteById(ada.getId());
			return null;
		});
		assertNull(managerDao.findById(ada.getId()));

		long linus = persist(managerDao, "Linus").getId();
		alter("name", linus);
		// Without the clear, the cached Linus would be returned and the changed column would never
		// be checked.
		entityManager.clear();
		assertThrows(InvalidFingerPrintException.class, () -> managerDao.findById(linus));
		entityManager.close();
	}
}
