package com.braneNix.download;

import com.drateno.panzerpanic.R;

/**
 * Finds the ids that R gives a layout or view name, so the helper needs no R constant.
 */
class ResourceHelper {

	static int getLayoutId(String name) {
		return get(R.layout.class, name);
	}

	static int getId(String name) {
		return get(R.id.class, name);
	}

	private static int get(Class<?> type, String name) {
		try {
			return type.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
}
