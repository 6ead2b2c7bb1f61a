/*
 * Shell command "db" that repairs a stored entity fingerprint. With the single flag
 * -refingerprint, it prompts for an id and a full entity class name, then calls
 * AbstractEntityDao.recalculateFingerPrint through TransactionHelper on the current session. Any
 * other input, and any failure, prints the stack trace followed by the usage line.
 */
package org.melmevik.hibernate.persistence.common;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.hibernate.Session;
import org.melmevik.commons.cli.AbstractCommand;
import org.melmevik.commons.cli.Terminal;
import org.melmevik.hibernate.persistence.util.HibernateUtils;
import org.melmevik.hibernate.persistence.util.TransactionHelper;

public class DatabaseCommand extends AbstractCommand {
	
	public DatabaseCommand() {
		super("db");
	}

	@Override
	public void printDescription(Terminal term) {
		term.println("Manage application registration and its configurations.");
	}

	@Override
	public void printUsage(Terminal term) {
		term.println("'db -refingerprint'");
	}

	@Override
	public void execute(Terminal terminal, String arguments) throws Exception {		
		try {
			Session currentSession = HibernateUtils.getSessionFactory().getCurrentSession();
			String response = TransactionHelper.executeInTransaction(currentSession, () -> {
				if (StringUtils.isBlank(arguments)) {
					throw new org.jboss.weld.exceptions.IllegalArgumentException("Bad command.");
				} else {
					String[] args = arguments.trim().split(" ");
					// The shell hands over what follows the command name: exactly the flag; the id and
					// class name are prompted for afterwards.
					if (args.length != 1) {
						throw new org.jboss.weld.exceptions.IllegalArgumentException("Bad command.");
					}
					// equalsIgnoreCase also accepts other casings such as -REFINGERPRINT.
					if ("-refingerprint".equalsIgnoreCase(args[0])) {
						// Long.valueOf throws NumberFormatException on a non-numeric id; the
						// exception propagates out of the lambda and is caught below.
						String id = terminal.readString("Please enter the database id.");
						String entityClassName = terminal
								.readString("Please enter the complete entity class name. i.e com.example.Employee");
						AbstractEntityDao.recalculateFingerPrint(Long.valueOf(id), entityClassName, currentSession);
						return "\n\nFingerprint recalculation succussfull.";
					} else {
						throw new org.jboss.weld.exceptions.IllegalArgumentException("Bad command.");
					}
				}
			});
			terminal.println(response);
		} catch (Exception e) {
			// Bad commands and failures alike print the stack trace, then the usage.
			terminal.println(ExceptionUtils.getStackTrace(e));
			printUsage(terminal);
		}
		
	}
}
