/* Stand-in for the maker's framework class com.dev.energy.server.util.BeanUtils (not available):
   a shallow copy of the same-named properties of two beans (commons-beanutils copyProperties). */
package com.dev.energy.server.util;

import java.lang.reflect.InvocationTargetException;

import com.dev.energy.server.exception.EnergyServerRuntimeException;

public final class BeanUtils {

	private BeanUtils() {
	}

	public static void copyEntity(Object dest, Object src) {
		try {
			org.apache.commons.beanutils.BeanUtils.copyProperties(dest, src);
		} catch (IllegalAccessException | InvocationTargetException e) {
			throw new EnergyServerRuntimeException("Cannot copy " + src.getClass().getName(), e);
		}
	}

}
