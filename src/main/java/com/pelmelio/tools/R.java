package com.pelmelio.tools;

import java.lang.reflect.Field;

/**
 * Looks up the app's resource ids by name, so that the library names its layouts, ids, styles and
 * drawables without a compile-time dependency on the generated R class. An unknown name gives 0.
 */
public class R {

	private static final String APP_R = "com.galneto.benelife.R";

	public static int layout(String name) {
		return get("layout", name);
	}

	public static int id(String name) {
		return get("id", name);
	}

	public static int style(String name) {
		return get("style", name);
	}

	public static int drawable(String name) {
		return get("drawable", name);
	}

	private static int get(String type, String name) {
		try {
			Field field = Class.forName(APP_R + "$" + type).getField(name);
			return field.getInt(null);
		} catch (Exception e) {
			LKLog.e("R", "no " + type + " named " + name);
			return 0;
		}
	}
}
