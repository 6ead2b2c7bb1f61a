/*
 * Unchecked exception the DAOs throw when a recomputed fingerprint mismatches.
 */
package org.melmevik.hibernate.persistence.common;

public class InvalidFingerPrintException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public InvalidFingerPrintException(String message) {
		super(message);
	}
}
