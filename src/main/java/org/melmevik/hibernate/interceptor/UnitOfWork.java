package org.melmevik.hibernate.interceptor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines transaction boundary. Unit of work. 
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface UnitOfWork {
	/**
	 * <code>true</code> for read only transactions.
	 * <code>false</code> for read-write transactions.
	 */
	boolean readOnly() default false;
	
	/**
	 * The Hibernate {@link CacheMode} the interceptor should set.
	 */	
	CacheMode cacheMode() default CacheMode.NORMAL;
}
