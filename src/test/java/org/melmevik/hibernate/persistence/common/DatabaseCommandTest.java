/*
 * Drives DatabaseCommand as the shell would, with scripted answers and captured output, using
 * EntityDaoTest's helpers to hire a row and change its name behind the fingerprint.
 */
package org.melmevik.hibernate.persistence.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.melmevik.hibernate.persistence.common.EntityDaoTest.alter;
import static org.melmevik.hibernate.persistence.common.EntityDaoTest.hire;
import static org.melmevik.hibernate.persistence.common.EntityDaoTest.tx;

import com.example.EmployeeDao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.melmevik.commons.cli.Terminal;

class DatabaseCommandTest {

	private final EmployeeDao dao = new EmployeeDao();

	/** Runs "db arguments" as the shell does, with the given answers to the prompts. */
	private static String run(String arguments, String answers) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Terminal terminal = new Terminal(new ByteArrayInputStream(answers.getBytes(StandardCharsets.UTF_8)), out);
		new DatabaseCommand().execute(terminal, arguments);
		return out.toString(StandardCharsets.UTF_8);
	}

	@Test
	void refingerprintMendsAnAlteredRow() throws Exception {
		long id = hire("Ada", 10).getId();
		alter("name", id);
		// The answers go to two prompts in turn, first the id and then the entity class name, and
		// the output must report the recalculation.
		assertTrue(run("-refingerprint", id + "\ncom.example.Employee\n").contains("Fingerprint recalculation"));
		// The mended row reads back with its changed name instead of failing the fingerprint
		// check.
		assertEquals("altered", tx(() -> dao.findById(id)).getName());
	}

	@Test
	void badLinesPrintTheUsage() throws Exception {
		long id = hire("Ada", 10).getId();
		alter("name", id);
		assertTrue(run("", "").contains("'db -refingerprint'"));
		// A non-numeric id, like an empty argument line, prints the usage.
		assertTrue(run("-refingerprint", "one\ncom.example.Employee\n").contains("'db -refingerprint'"));
		// Neither bad line touched the row, so it still fails the check.
		assertThrows(InvalidFingerPrintException.class, () -> tx(() -> dao.findById(id)));
	}
}
