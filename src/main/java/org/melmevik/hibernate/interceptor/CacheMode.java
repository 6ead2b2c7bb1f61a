package org.melmevik.hibernate.interceptor;

/**
 * Mirrors Hibernate's CacheMode so that UnitOfWork can name a mode without importing Hibernate.
 */
public enum CacheMode {
	/**
	 * {@link org.hibernate.CacheMode#NORMAL}
	 */
	NORMAL,
	/**
	 * {@link org.hibernate.CacheMode#IGNORE}
	 */
	IGNORE,
	/**
	 * {@link org.hibernate.CacheMode#GET}
	 */
	GET,
	/**
	 * {@link org.hibernate.CacheMode#PUT}
	 */
	PUT,
	/**
	 * {@link org.hibernate.CacheMode#REFRESH}
	 */
	REFRESH;
}
