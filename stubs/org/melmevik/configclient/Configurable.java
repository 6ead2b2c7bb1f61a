/*
 * Stand-in for the maker's configuration client library, which is not served by any registry.
 * It reads each value from the Java system property of the same name.
 */
package org.melmevik.configclient;

public interface Configurable {

	Configuration getConfiguration();

	/**
	 * Resolves the named key from the system properties. A mandatory key with no value fails at once.
	 */
	default Configuration getConfiguration(String name, boolean isSecure, boolean isMandatory) {
		String value = System.getProperty(name);
		if (isMandatory && (value == null || value.isEmpty())) {
			throw new IllegalStateException("Mandatory configuration '" + name + "' has no value.");
		}
		return new Configuration(value);
	}
}
