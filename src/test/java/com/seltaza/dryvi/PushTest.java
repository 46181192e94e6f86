/*
 * Tests push handling by handing GCMIntentService the intents a push service would deliver. One
 * test covers registration and a message shown on the main screen and as a notification. The other
 * covers a push that makes the open message screen fetch its waiting messages from the backend.
 */
package com.seltaza.dryvi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends DryvTestBase {

	/**
	 * The pushed text travels in the "price" extra of a RECEIVE intent, and handle() processes it
	 * at once.
	 */
	private static void push(String price) {
		handle(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("price", price));
	}

	@Test
	public void registrationAndPushAreShownOnTheMainScreenAndPushesNotified() {
		String me = newName();
		loggedInAs(me);
		DryvMainActivity main = open(DryvMainActivity.class);
		// Opening the main screen starts GCM registration. Running the service intents that were
		// started lets its result show in the editor.
		runGcmService();
		assertEquals("\nYour device registred with GCM\n", text(main, R.id.editor1));
		push(">>> HH-1 anna <<< Hallo");
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals("DRYV IM", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The notification text is expected to drop the leading ">>>" and keep the rest of the
		// message, " HH-1 anna <<< Hallo".
		assertEquals(" HH-1 anna <<< Hallo", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("\n>>> HH-1 anna <<< Hallo\n", text(main, R.id.editor1));
	}

	@Test
	public void aPushFetchesTheWaitingMessagesIntoTheMessageScreen() {
		String me = newName(), friend = newName();
		signUp(me, "", false);
		signUp(friend, "", false);
		loggedInAs(me);
		KfzSmsActivity sms = open(KfzSmsActivity.class);
		// The message is stored under me's car sign with no push of its own. The separate push,
		// whose text does not matter, is what should make the screen fetch it.
		DryvUtil.webtransfer(APP + "/kfzsms_send_to_kfz.php?username=" + friend + "&password=" + Uri.encode(PASSWORD) + "&kfzreceiver="
				+ carOf(me) + "&message=Komme+gleich");
		push("neue Nachricht");
		assertTrue(KfzSmsTest.list(sms).contains(friend + " <<< Komme gleich"));
	}
}
