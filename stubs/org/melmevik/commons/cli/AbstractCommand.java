/*
 * Stand-in for the maker's command-line shell library, which is not served by any registry.
 * A shell command: the shell hands execute what the user typed after the command's name.
 */
package org.melmevik.commons.cli;

public abstract class AbstractCommand {

	private final String name;

	protected AbstractCommand(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public abstract void printDescription(Terminal term);

	public abstract void printUsage(Terminal term);

	public abstract void execute(Terminal terminal, String arguments) throws Exception;
}
