/*
 * Tests the message screen against the in-memory backend: sending to a car sign or a user name and
 * reading the message as the receiver, calling by long press only when the receiver allows calls,
 * and letting go of the poll timer and push receiver across the lifecycle. list and send are
 * shared with PushTest and MessageListTest.
 */
package com.seltaza.dryvi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class KfzSmsTest extends DryvTestBase {

	/**
	 * Every adapter entry is followed by a '#', so tests can look for an entry with contains.
	 */
	static String list(KfzSmsActivity sms) {
		ListAdapter adapter = ((ListView) sms.findViewById(R.id.smslist2)).getAdapter();
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) all.append(adapter.getItem(i)).append('#');
		return all.toString();
	}

	/**
	 * Opens a new message screen, fills in receiver and text, and presses send. It returns the
	 * screen that sent the message.
	 */
	static KfzSmsActivity send(String receiver, String message) {
		KfzSmsActivity sms = open(KfzSmsActivity.class);
		type(sms, R.id.kfzsign, receiver);
		type(sms, R.id.message, message);
		click(sms, R.id.sendsms);
		return sms;
	}

	private void messageReaches(boolean byCarSign) {
		String sender = newName(), receiver = newName();
		signUp(sender, "", false);
		signUp(receiver, "", false);
		loggedInAs(sender);
		// carOf gives "HH-" plus the name from index 6, so "hh " plus that same tail is the
		// receiver's car sign written in lower case with a blank.
		String field = byCarSign ? "hh " + receiver.substring(6) : receiver;
		// The sender's list is expected to show the receiver field exactly as typed, between bars.
		assertTrue(list(send(field, "Hallo du")).contains("--> |" + field + "|"));

		loggedInAs(receiver);
		String received = list(open(KfzSmsActivity.class));
		// Once logged in as the receiver, the list is expected to show the message with the
		// sender's car sign and name. A later open is expected to fill in the sender as receiver.
		assertTrue(received, received.contains(">>> " + carOf(sender) + " " + sender + " <<< Hallo du"));
		assertEquals(sender, text(open(KfzSmsActivity.class), R.id.kfzsign));
	}

	@Test
	public void messageToACarSignReachesItsDriver() {
		messageReaches(true);
	}

	@Test
	public void messageToAUserNameReachesThatUser() {
		messageReaches(false);
	}

	@Test
	public void longPressOnThePhoneButtonCallsWhenCallsAreOn() {
		String caller = newName(), open = newName(), closed = newName();
		signUp(caller, "", false);
		signUp(open, "01761234567", true);
		signUp(closed, "01769999999", false);
		loggedInAs(caller);
		KfzSmsActivity sms = open(KfzSmsActivity.class);
		// This user switched calls on at sign-up. A long press on the phone button with the car
		// sign typed loosely is therefore expected to start ACTION_CALL.
		type(sms, R.id.kfzsign, "hh " + open.substring(6));
		sms.findViewById(R.id.testview).performLongClick();
		idle();
		Intent call = shadowOf(sms).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// trim allows for the newline that the backend puts after the number.
		assertEquals("tel:01761234567", call.getDataString().trim());

		// This user signed up with calls off, so a toast is expected instead of a call.
		type(sms, R.id.kfzsign, carOf(closed));
		sms.findViewById(R.id.testview).performLongClick();
		idle();
		assertEquals("Kein Anruf möglich", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pausingStopsThePollTimerAndClosingLetsGoOfThePushReceiver() {
		ActivityController<KfzSmsActivity> controller = Robolectric.buildActivity(KfzSmsActivity.class).setup();
		// The timer is read before pause. Timer.schedule throws IllegalStateException once a timer
		// is cancelled, so the assertion shows that pausing cancelled this timer.
		Timer polling = controller.get().timer1;
		controller.pause().resume();
		assertThrows(IllegalStateException.class, () -> polling.schedule(new TimerTask() {
			public void run() {
			}
		}, 1000));
		controller.pause().stop().destroy();
		// After destroy the app is expected to have no broadcast receiver registered.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
	}
}
