/*
 * Builds the factory once, in static initialization, letting the configured URL, user and password
 * override hibernate.cfg.xml and binding the current session to the calling thread, so
 * getCurrentSession gives each thread its own session.
 */
package org.melmevik.hibernate.persistence.util;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;
import org.melmevik.hibernate.config.MelmevikConfigurations;

/**
 * Holds the application's one SessionFactory, built on first use from hibernate.cfg.xml and the
 * database settings of {@link MelmevikConfigurations}.
 */
public final class HibernateUtils {

	private HibernateUtils() {
	}

	/**
	 * A failed lookup or build aborts class initialization; the first use then throws
	 * ExceptionInInitializerError and later ones NoClassDefFoundError.
	 */
	private static final SessionFactory SESSION_FACTORY = new Configuration().configure()
			.setProperty(AvailableSettings.URL, MelmevikConfigurations.DB_URL.getConfiguration().getValue())
			.setProperty(AvailableSettings.USER, MelmevikConfigurations.DB_USERNAME.getConfiguration().getValue())
			.setProperty(AvailableSettings.PASS, MelmevikConfigurations.DB_PASSWORD.getConfiguration().getValue())
			.setProperty(AvailableSettings.CURRENT_SESSION_CONTEXT_CLASS, "thread")
			.buildSessionFactory();

	public static SessionFactory getSessionFactory() {
		return SESSION_FACTORY;
	}
}
