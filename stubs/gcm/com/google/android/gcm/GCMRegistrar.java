/*
 * Stand-in for Google's GCM client library (com.google.android.gcm), which no registry serves.
 * There is no Google push service here: register() makes up a registration id, keeps it where
 * getRegistrationId() finds it and hands it to the app's GCMIntentService as the service would;
 * unregister() hands it the answer that the id is unregistered, and the id is forgotten when
 * GCMBaseIntentService handles that answer. Only the members the app calls.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String PREFS = "com.google.android.gcm";
	private static final String REG_ID = "regId";
	private static final String ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The REGISTRATION intent that the push service would send the app's GCMIntentService. */
	private static Intent answer(Context context) {
		return new Intent(GCMBaseIntentService.REGISTRATION)
				.setClassName(context, context.getPackageName() + ".GCMIntentService");
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		String regId = "stub-" + UUID.randomUUID();
		prefs(context).edit().putString(REG_ID, regId).commit();
		context.startService(answer(context).putExtra("registration_id", regId));
	}

	public static void unregister(Context context) {
		context.startService(answer(context).putExtra("unregistered", context.getPackageName()));
	}

	static String forget(Context context) {
		String regId = getRegistrationId(context);
		prefs(context).edit().remove(REG_ID).putBoolean(ON_SERVER, false).commit();
		return regId;
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(ON_SERVER, flag).commit();
	}
}
