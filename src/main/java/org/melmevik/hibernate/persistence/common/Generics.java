package org.melmevik.hibernate.persistence.common;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

final class Generics {

	private Generics() {
	}

	/**
	 * The class given as the first type argument of the nearest parameterized superclass, for
	 * example Employee for {@code EmployeeDao extends BaseEntityDao<Employee>}.
	 */
	@SuppressWarnings("unchecked")
	static <T> Class<T> getTypedParameter(Class<?> type) {
		// Climbing lets a subclass of EmployeeDao still resolve Employee. A type variable argument
		// is skipped, and the search continues with the next superclass.
		for (Class<?> current = type; current != Object.class; current = current.getSuperclass()) {
			Type superType = current.getGenericSuperclass();
			if (superType instanceof ParameterizedType) {
				Type argument = ((ParameterizedType) superType).getActualTypeArguments()[0];
				if (argument instanceof Class) {
					return (Class<T>) argument;
				}
			}
		}
		// Reached when no superclass up to Object gives a concrete class as its first type
		// argument.
		throw new IllegalArgumentException(type.getName() + " gives no entity class as its type argument.");
	}
}
