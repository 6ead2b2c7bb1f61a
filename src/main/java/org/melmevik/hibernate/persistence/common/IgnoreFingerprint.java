/*
 * Runtime-retained marker annotation that can be placed on methods or fields.
 */
package org.melmevik.hibernate.persistence.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface IgnoreFingerprint {
}
