/*
 * Reads product settings from resources looked up by name at runtime, so the resource qualifiers
 * pick the value for the running configuration.
 */
package com.obdarel.usercard.customize;

import android.content.Context;
import android.content.res.Resources;

/**
 * Product settings, looked up by name among the app's own integer and bool resources
 * (res/values/customize.xml; the global build's in values-mcc001). An unknown name reads as 0 or false.
 */
public class CustomizeUtils {

	public CustomizeUtils() {
	}

	public static int getInteger(Context context, String name) {
		Resources res = context.getResources();
		// getIdentifier returns 0 when no resource of that name and type exists in this package,
		// which is why 0 is checked before reading.
		int id = res.getIdentifier(name, "integer", context.getPackageName());
		if (id == 0) {
			return 0;
		}
		return res.getInteger(id);
	}

	public static boolean getBoolean(Context context, String name) {
		Resources res = context.getResources();
		int id = res.getIdentifier(name, "bool", context.getPackageName());
		if (id == 0) {
			return false;
		}
		return res.getBoolean(id);
	}
}
