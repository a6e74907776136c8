package com.hg.framework.manager;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * Creates a backend by class name through its public (String, HashMap) constructor, for the
 * managers that share this step.
 */
class BackendFactory {

	/**
	 * Reflective failures, including an exception thrown by the constructor, are printed and give
	 * null.
	 */
	static Object create(String className, String key, HashMap<String, String> parameters) {
		try {
			Class<?> cls = Class.forName(className);
			Constructor<?> constructor = cls.getConstructor(String.class, HashMap.class);
			return constructor.newInstance(key, parameters);
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return null;
	}
}
