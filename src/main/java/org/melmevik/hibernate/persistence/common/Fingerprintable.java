package org.melmevik.hibernate.persistence.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation needs to be imposed on entity class to ensure the fingerprint value generated
 * by it is ensured while persisting and accessing the entity value to and from the database.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Fingerprintable {
}
