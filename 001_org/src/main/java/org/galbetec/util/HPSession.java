package org.galbetec.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The program's one shared session: what plays now, the current playlist, the last background
 * image..., read by the servlets, the pages and VLCControl.
 */
public class HPSession {

	/**
	 * A synchronised map, so any thread may read and write; HashMap also accepts null keys and
	 * values.
	 */
	private static final Map<String, Object> values = Collections.synchronizedMap(new HashMap<String, Object>());

	public static Object get(String key) {
		return values.get(key);
	}

	public static void set(String key, Object value) {
		values.put(key, value);
	}
}
