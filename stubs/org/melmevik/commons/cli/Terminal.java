/*
 * Stand-in for the maker's command-line shell library, which is not served by any registry.
 * A line-based terminal over an input and an output stream.
 */
package org.melmevik.commons.cli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class Terminal {

	private final BufferedReader in;
	private final PrintStream out;

	public Terminal(InputStream in, OutputStream out) {
		this.in = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		this.out = new PrintStream(out, true, StandardCharsets.UTF_8);
	}

	public void println(String line) {
		out.println(line);
	}

	/**
	 * Prints the prompt and returns the next line typed, or null when the input has ended.
	 */
	public String readString(String prompt) {
		out.println(prompt);
		try {
			return in.readLine();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
