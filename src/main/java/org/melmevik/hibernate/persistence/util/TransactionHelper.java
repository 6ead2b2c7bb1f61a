package org.melmevik.hibernate.persistence.util;

import java.util.function.Supplier;

import org.hibernate.Session;
import org.hibernate.Transaction;

public final class TransactionHelper {

	private TransactionHelper() {
	}

	/**
	 * Runs the work in a transaction on the given session and returns its result. The transaction
	 * commits, or rolls back when the work throws, and the exception goes on to the caller.
	 */
	public static <R> R executeInTransaction(Session session, Supplier<R> work) {
		Transaction transaction = session.beginTransaction();
		try {
			R result = work.get();
			transaction.commit();
			return result;
		} catch (RuntimeException e) {
			transaction.rollback();
			throw e;
		}
	}
}
