package com.seltaza.dryvi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import dryvbackend.DryvBackend;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs each test with the stand-in backend, and the app's web tasks done at once. */
@RunWith(RobolectricTestRunner.class)
public abstract class DryvTestBase {
	static final String APP = "http://app.example/andro01";
	/** The test users' password; its blank has to reach the server encoded. */
	static final String PASSWORD = "gute fahrt";
	private static int users;

	@Before
	public void startBackend() throws Exception {
		DryvBackend.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		DryvUtil.setCurrDryver("?");
		DryvUtil.setCurrText("");
	}

	/** A user name that no other test has used. */
	static String newName() {
		return String.format("dryver%02d%05d", ++users, System.nanoTime() % 100000);
	}

	/** The car sign a test gives that user. */
	static String carOf(String name) {
		return "HH-" + name.substring(6);
	}

	/** Signs a user up on the backend with carOf(name); callsOn switches that user's calls on. */
	static void signUp(String name, String phone, boolean callsOn) {
		DryvUtil.webtransfer(APP + "/anmelden-e.php?username=" + name + "&password=" + Uri.encode(PASSWORD) + "&carsign=" + carOf(name)
				+ "&phone=" + phone + "&email=" + name + "@mail.example");
		if (callsOn) DryvUtil.webtransfer(APP + "/call_allowed_on.php?username=" + name + "&password=" + Uri.encode(PASSWORD));
	}

	/** The preferences a sign-up leaves on the device. */
	static void loggedInAs(String name) {
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0).edit()
				.putString("username", name).putString("password", PASSWORD).putString("usercar", carOf(name)).commit();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets GCMIntentService handle the intent, as the push service would hand it over. */
	static void handle(Intent intent) {
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
		idle();
	}

	/** Lets GCMIntentService handle each intent that the GCM stand-in has started. */
	static void runGcmService() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			handle(intent);
		}
	}

	static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Writes the message file the app keeps (mtext.txt). */
	static void saveMessages(Context context, String file) throws IOException {
		try (OutputStream out = context.openFileOutput("mtext.txt", 0)) {
			out.write(file.getBytes(StandardCharsets.UTF_8));
		}
	}

	static ShadowLocationManager gps() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	static Location fix(double lat, double lon, float speed) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setSpeed(speed);
		return fix;
	}

	/** The screen the activity opened last, opened for real. */
	static Activity opened(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			@SuppressWarnings("unchecked")
			Class<Activity> screen = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
			return open(screen, intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
