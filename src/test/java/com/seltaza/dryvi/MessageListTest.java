/*
 * Tests the message list on the message screen, which is filled from an mtext.txt that
 * saveMessages writes before the screen opens. Each test checks one thing: taps and long presses
 * on entries, saved contacts, templates, inserting the position, debug commands and menu items, or
 * a long list. withMessages reaches the message screen through the main screen's button and
 * opened(), so the screen starts from the intent the app itself builds.
 */
package com.seltaza.dryvi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class MessageListTest extends DryvTestBase {

	/**
	 * The file is written after the main screen opens but before the message screen is created, so
	 * the message screen reads it from the start.
	 */
	private static KfzSmsActivity withMessages(String file) throws Exception {
		DryvMainActivity main = open(DryvMainActivity.class);
		saveMessages(main, file);
		click(main, R.id.writeSms);
		return (KfzSmsActivity) opened(main);
	}

	private static ListView list(KfzSmsActivity sms) {
		return (ListView) sms.findViewById(R.id.smslist2);
	}

	@Test
	public void tappingAnEntryFillsTheReceiverAndGpsOpensMapAndNavigation() throws Exception {
		// The list is expected to hold one row more than the messages in the file, with anna's
		// message at position 1 and ben's at position 2.
		KfzSmsActivity sms = withMessages("#>>> HH-AB-1 anna <<< Ich bin hier... GPS:  52.51234 13.41234"
				+ "# --> |ben|  \n - Hallo -\n");
		ListView list = list(sms);
		// Tapping ben's sent message sets the bare name from between the bars. Tapping anna's
		// received one sets "car /// name".
		shadowOf(list).performItemClick(2);
		assertEquals("ben", text(sms, R.id.kfzsign));
		shadowOf(list).performItemClick(1);
		assertEquals("HH-AB-1 /// anna", text(sms, R.id.kfzsign));
		// A second tap on anna's message, which carries GPS coordinates, is expected to open a map
		// centred on that point.
		shadowOf(list).performItemClick(1);
		Intent map = shadowOf(sms).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertTrue(map.getDataString().startsWith("geo:52.51234,13.41234?z=12&q=52.51234,13.41234"));

		// The listener is called directly with position 1. The long press is expected to start
		// navigation to the same coordinates.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		assertTrue(shadowOf(sms).getNextStartedActivity().getDataString()
				.startsWith("google.navigation:q=52.51234,13.41234"));
	}

	@Test
	public void contactsAreSavedListedOpenedAndCleared() throws Exception {
		KfzSmsActivity sms = withMessages("");
		// A long press on the user list button saves the typed receiver as a contact, and a normal
		// click then opens Friends showing it.
		type(sms, R.id.kfzsign, "HH-AB-1");
		sms.findViewById(R.id.userlist).performLongClick();
		click(sms, R.id.userlist);
		Friends friends = (Friends) opened(sms);
		assertEquals("HH-AB-1", friends.getListView().getItemAtPosition(0));
		shadowOf(friends.getListView()).performItemClick(0);
		KfzSmsActivity again = (KfzSmsActivity) opened(friends);
		assertEquals("HH-AB-1", text(again, R.id.kfzsign));

		// Menu.FIRST + 4 is expected to clear the contacts, checked by the first entry no longer
		// holding the sign.
		again.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 4));
		click(again, R.id.userlist);
		assertFalse(((Friends) opened(again)).getListView().getItemAtPosition(0).toString().contains("HH-AB-1"));
	}

	@Test
	public void aTemplateGoesIntoTheMessageField() throws Exception {
		KfzSmsActivity sms = withMessages("");
		click(sms, R.id.texte);
		SmsTexte texte = (SmsTexte) opened(sms);
		// Choosing the template at position 1 opens a message screen with that text in the message
		// field.
		shadowOf(texte.getListView()).performItemClick(1);
		assertEquals("Du hast vergessen dein Licht auszumachen!", text(opened(texte), R.id.message));
	}

	@Test
	public void insertLocationAddsThePositionToTheMessage() throws Exception {
		KfzSmsActivity sms = withMessages("");
		type(sms, R.id.message, "Komm her");
		click(sms, R.id.insertlocation);
		// The position is appended after the typed text with five decimals cut off, so 9.9936789
		// gives 9.99367, not 9.99368.
		gps().simulateLocation(fix(53.5511234, 9.9936789, 0));
		idle();
		assertEquals("Komm her\nIch bin hier...\n GPS:  53.55112 9.99367", text(sms, R.id.message));
	}

	@Test
	public void commandsAndMenuSetTheTestServerOpenTestScreenAndSearchUnregisterAndClear() throws Exception {
		loggedInAs(newName());
		KfzSmsActivity sms = withMessages("#>>> HH-AB-1 anna <<< Hallo");
		// Sending "server" to the receiver "debug" is expected to switch DryvUtil.DRYVSERVER to
		// the test server, while the device keeps a GCM registration id.
		KfzSmsTest.send("debug", "server");
		assertEquals(DryvMainActivity.class, open(DryvMainActivity.class).getClass());
		assertEquals("http://test.example/andro01", DryvUtil.DRYVSERVER);
		assertFalse(GCMRegistrar.getRegistrationId(sms).isEmpty());

		// "unreg" starts the GCM unregister. runGcmService then delivers the service intents that
		// were started, after which the id is expected to be empty.
		KfzSmsTest.send("debug", "unreg");
		runGcmService();
		assertEquals("", GCMRegistrar.getRegistrationId(sms));

		// Receiver "qwe" with text "qay" is expected to open the test screen first and the Friends
		// screen next.
		KfzSmsActivity qay = KfzSmsTest.send("qwe", "qay");
		assertEquals(DryvTestActivity.class, opened(qay).getClass());
		assertEquals(Friends.class.getName(), shadowOf(qay).getNextStartedActivity().getComponent().getClassName());

		// Menu.FIRST opens the search. Menu.FIRST + 2 clears the messages, leaving one row and
		// removing anna from mtext.txt.
		sms.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST));
		assertEquals(DryverSuche.class, opened(sms).getClass());
		sms.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 2));
		assertEquals(1, list(sms).getCount());
		assertFalse(sms.load_file("mtext.txt").contains("anna"));
	}

	@Test
	public void moreThanAHundredMessagesGetARowEach() throws Exception {
		StringBuilder file = new StringBuilder();
		// With 120 messages none are expected to be dropped: 121 rows, the last message at
		// position 120.
		for (int i = 1; i <= 120; i++) file.append("#>>> HH-1 anna <<< Nachricht ").append(i).append('\n');
		ListView list = list(withMessages(file.toString()));
		assertEquals(121, list.getCount());
		assertEquals(">>> HH-1 anna <<< Nachricht 120\n", list.getItemAtPosition(120));
	}
}
