/* Stand-in for the maker's framework class com.dev.energy.server.model.EntityFactory (not available):
   creates a new transient instance through the no-arg constructor (protected in most entities). */
package com.dev.energy.server.model;

import com.dev.energy.server.exception.EnergyServerRuntimeException;

public final class EntityFactory {

	private EntityFactory() {
	}

	public static <T> T getEntity(Class<T> clazz) {
		try {
			java.lang.reflect.Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new EnergyServerRuntimeException("Cannot create " + clazz.getName(), e);
		}
	}

}
