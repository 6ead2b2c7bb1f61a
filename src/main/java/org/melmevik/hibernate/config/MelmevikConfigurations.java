/*
 * Lists the database connection settings. Each constant builds its Configuration once, when the
 * enum is initialised, from a key plus secure and mandatory flags. Only the password is secure,
 * and all three are mandatory.
 */
package org.melmevik.hibernate.config;

import org.melmevik.configclient.Configurable;
import org.melmevik.configclient.Configuration;

public enum MelmevikConfigurations implements Configurable {
	//General
	DB_URL("application.db.url", false, true),
	DB_USERNAME("application.db.username", false, true),	
	DB_PASSWORD("application.db.password", true, true);
	
	private final Configuration configuration;
	
	private MelmevikConfigurations(String configurationName, boolean isSecure, boolean isMandatory) {
		configuration = getConfiguration(configurationName, isSecure, isMandatory);
	}

	@Override
	public Configuration getConfiguration() {
		return configuration;
	}
}
