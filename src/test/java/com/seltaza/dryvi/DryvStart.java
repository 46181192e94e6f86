package com.seltaza.dryvi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import dryvbackend.DryvBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the launcher activity in its host, Robolectric, with the stand-in backend,
 * and prints what the main screen shows. Not part of the test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class DryvStart {
	@Test
	public void start() throws Exception {
		DryvBackend.start();
		DryvMainActivity main = Robolectric.buildActivity(DryvMainActivity.class).setup().get();
		int toasts = 0;
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
			}
			Thread.sleep(50);
		}
		System.out.println("=== DRYV main screen ===");
		System.out.println(((EditText) main.findViewById(R.id.editor1)).getText());
	}
}
