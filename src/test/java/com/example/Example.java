/*
 * Guice builds EmployeeService so that the interceptor wraps its UnitOfWork methods: each hire
 * commits on its own, listing runs read-only, and a fingerprint failure while listing is reported
 * instead of ending the program.
 */
package com.example;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.matcher.Matchers;

import java.util.List;

import org.melmevik.commons.cli.Terminal;
import org.melmevik.hibernate.interceptor.UnitOfWork;
import org.melmevik.hibernate.interceptor.UnitOfWorkInterceptor;
import org.melmevik.hibernate.persistence.common.DatabaseCommand;
import org.melmevik.hibernate.persistence.common.InvalidFingerPrintException;

/**
 * The start: hires the names given on the command line, lists every row with its fingerprint,
 * then hands each db line typed to the db command, without the command's name, until the input ends.
 */
public class Example {

	/**
	 * Only an instance that the injector creates is intercepted; one made with new would call the
	 * DAO outside any transaction.
	 */
	public static class EmployeeService {
		private final EmployeeDao employeeDao = new EmployeeDao();

		@UnitOfWork
		public Employee hire(String name) {
			// The salary stays null, which validate allows because it checks only the name.
			return employeeDao.persist(new Employee(name, null));
		}

		@UnitOfWork(readOnly = true)
		public List<Employee> listAll() {
			return employeeDao.listAll();
		}
	}

	public static void main(String[] args) throws Exception {
		EmployeeService service = Guice.createInjector(new AbstractModule() {
			@Override
			protected void configure() {
				bindInterceptor(Matchers.any(), Matchers.annotatedWith(UnitOfWork.class), new UnitOfWorkInterceptor());
			}
		}).getInstance(EmployeeService.class);
		// A blank name throws out of main, with the earlier hires already committed.
		for (String name : args) {
			service.hire(name);
		}
		try {
			for (Employee employee : service.listAll()) {
				System.out.println(employee.getId() + " " + employee.getName() + " " + employee.getFingerPrint());
			}
		} catch (InvalidFingerPrintException e) {
			System.out.println(e.getMessage());
		}
		Terminal terminal = new Terminal(System.in, System.out);
		DatabaseCommand command = new DatabaseCommand();
		for (String line = terminal.readString("db>"); line != null; line = terminal.readString("db>")) {
			// Splits at the first space only: "db -refingerprint" gives "db" and "-refingerprint",
			// and a bare "db" gets an empty argument string.
			String[] words = line.trim().split(" ", 2);
			if (command.getName().equals(words[0])) {
				command.execute(terminal, words.length > 1 ? words[1] : "");
			} else {
				terminal.println("Unknown command: " + words[0]);
			}
		}
	}
}
