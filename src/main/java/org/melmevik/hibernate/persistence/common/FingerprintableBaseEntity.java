package org.melmevik.hibernate.persistence.common;

import com.google.common.hash.Hashing;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import org.apache.commons.lang3.StringUtils;

/**
 * An entity that keeps the fingerprint of its persistent state, for classes marked
 * {@link Fingerprintable}.
 */
@MappedSuperclass
public abstract class FingerprintableBaseEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * The fields that the fingerprint covers, per class: every persistent field of the class and its
	 * superclasses, the id included, ordered by class and name. The fingerprint itself and members
	 * marked {@link IgnoreFingerprint} are left out.
	 */
	private static final ClassValue<List<Field>> FINGERPRINTED_FIELDS = new ClassValue<List<Field>>() {
		@Override
		protected List<Field> computeValue(Class<?> entityClass) {
			List<Field> fields = new ArrayList<>();
			// Walks up to Object, so BaseEntity's id is covered and the fingerprint must be
			// computed after the id is set.
			for (Class<?> type = entityClass; type != Object.class; type = type.getSuperclass()) {
				for (Field field : type.getDeclaredFields()) {
					if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())
							&& !field.isAnnotationPresent(Transient.class) && !"fingerPrint".equals(field.getName())
							&& !isIgnored(field)) {
						// The fields are private, and generateFingerPrint reads them without
						// getters.
						field.setAccessible(true);
						fields.add(field);
					}
				}
			}
			// getDeclaredFields has no fixed order, so sorting keeps the hash the same across
			// runs. For Employee this gives name, salary, then id, because com.example sorts
			// before org.melmevik.
			fields.sort(Comparator.comparing((Field field) -> field.getDeclaringClass().getName())
					.thenComparing(Field::getName));
			return fields;
		}
	};

	/**
	 * computeValue leaves this field out of its own hash by this exact name, so a rename must be
	 * made there too.
	 */
	private String fingerPrint;

	public String getFingerPrint() {
		return fingerPrint;
	}

	public void setFingerPrint(String fingerPrint) {
		this.fingerPrint = fingerPrint;
	}

	/**
	 * SHA-256 hex of the entity's persistent state, as covered by {@link #FINGERPRINTED_FIELDS}.
	 */
	public String generateFingerPrint() {
		StringBuilder state = new StringBuilder();
		try {
			for (Field field : FINGERPRINTED_FIELDS.get(getClass())) {
				// A null value appends as "null". Employee("Ada", null) with id 5 hashes
				// "name=Ada;salary=null;id=5;".
				Object value = field.get(this);
				// A Date comes back from the database as a Timestamp, so its instant is what counts.
				state.append(field.getName()).append('=')
						.append(value instanceof Date ? ((Date) value).getTime() : value).append(';');
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return Hashing.sha256().hashString(state, StandardCharsets.UTF_8).toString();
	}

	private static boolean isIgnored(Field field) {
		if (field.isAnnotationPresent(IgnoreFingerprint.class)) {
			return true;
		}
		for (String prefix : new String[] { "get", "is" }) {
			try {
				// Only the declaring class is searched, with "get" tried before "is". The first
				// getter found decides, whether or not it carries the annotation.
				Method getter = field.getDeclaringClass().getDeclaredMethod(prefix + StringUtils.capitalize(field.getName()));
				return getter.isAnnotationPresent(IgnoreFingerprint.class);
			} catch (NoSuchMethodException e) {
				// try the next prefix
			}
		}
		return false;
	}
}
