/*
 * Stand-in for the maker's configuration client library, which is not served by any registry.
 * Holds one resolved configuration value.
 */
package org.melmevik.configclient;

public class Configuration {

	private final String value;

	public Configuration(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
