/*
 * Tests GPS handling with Robolectric's location manager: the auto-GPS setting and its update
 * rate, the where-am-I button that waits for fixes before opening the map, the main screen storing
 * a fix, and the settings screen stopping its updates when it closes. Fixes are fed in through
 * gps() and fix(), and idle() lets the handlers they post run.
 */
package com.seltaza.dryvi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LocationTest extends DryvTestBase {

	@Test
	public void autoGpsIsSavedAndWhereAmIOpensTheMapAfterItsFixes() {
		DryvMainActivity main = open(DryvMainActivity.class);
		click(main, R.id.dryvsettings);
		DryvSettings settings = (DryvSettings) opened(main);
		click(settings, R.id.autogps);
		assertTrue(settings.getSharedPreferences("MyPrefsFile", 0).getBoolean("gpsuse", false));
		// A new main screen is expected to read the saved setting and ask for GPS updates every
		// 20000 ms.
		open(DryvMainActivity.class);
		assertEquals(20000, gps().getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());

		click(settings, R.id.button5);
		// The first fix opens nothing. The second opens a geo: map with five decimals, for example
		// 48.1371234 becoming 48.13712.
		gps().simulateLocation(fix(48.1371234, 11.5754321, 0));
		idle();
		assertNull(shadowOf(settings).getNextStartedActivity());
		gps().simulateLocation(fix(48.1371234, 11.5754321, 0));
		idle();
		Intent map = shadowOf(settings).getNextStartedActivity();
		assertTrue(map.getDataString().startsWith("geo:48.13712,11.57543?z=12"));

		click(settings, R.id.button1);
		gps().simulateLocation(fix(47.5, 8.75, 0));
		idle();
		// The stored text keeps the short form, so 47.5 stays "47.5" and is not padded to five
		// places.
		assertEquals("47.5", DryvUtil.myLat);
		assertEquals("8.75", DryvUtil.myLon);
	}

	@Test
	public void aFixOnTheMainScreenSetsThePositionAndTheRateFollowsTheSpeed() {
		open(DryvMainActivity.class).getSharedPreferences("MyPrefsFile", 0).edit().putBoolean("gpsuse", true).commit();
		open(DryvMainActivity.class);
		// Location speed is in metres per second. At 15 the interval is expected to be 30000 ms
		// instead of 20000. The coordinates are cut, not rounded: 6.9587654321 gives "6.95876",
		// where rounding would give "6.95877".
		gps().simulateLocation(fix(50.9412345678, 6.9587654321, 15f));
		idle();
		assertEquals("50.94123", DryvUtil.myLat);
		assertEquals("6.95876", DryvUtil.myLon);
		assertEquals(30000, gps().getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
	}

	@Test
	public void closingTheSettingsStopsTheirGps() {
		ActivityController<DryvSettings> settings = Robolectric.buildActivity(DryvSettings.class).setup();
		click(settings.get(), R.id.button1);
		// Button1 starts exactly one GPS request, and destroying the screen is expected to remove
		// it.
		assertEquals(1, gps().getLocationRequests(LocationManager.GPS_PROVIDER).size());
		settings.destroy();
		assertTrue(gps().getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}
}
