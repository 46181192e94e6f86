/*
 * Tests the main screen: the greeting when no login is stored, showing and saving the messages
 * that wait on the backend, each button and each menu item opening its screen, and a timer task
 * that runs from a thread of its own.
 */
package com.seltaza.dryvi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends DryvTestBase {

	@Test
	public void greetsAnUnregisteredUser() {
		DryvMainActivity main = open(DryvMainActivity.class);
		// This test stores no login in the preferences, so the unregistered greeting is expected.
		assertTrue(text(main, R.id.editor1).contains("DU BIST NOCH NICHT ANGEMELDET"));
	}

	@Test
	public void showsARegisteredUsersWaitingMessagesLarge() {
		String me = newName(), friend = newName();
		signUp(me, "", false);
		signUp(friend, "", false);
		// The backend's URLDecoder turns "Licht+an%21" into "Licht an!". The message waits under
		// me's car sign before the screen opens.
		DryvUtil.webtransfer(APP + "/kfzsms_send_to_user.php?username=" + friend + "&password=" + Uri.encode(PASSWORD) + "&dryver=" + me
				+ "&message=Licht+an%21");
		loggedInAs(me);
		DryvMainActivity main = open(DryvMainActivity.class);
		// The expected form follows the backend's stored entry: ">>> car name <<<", then a newline
		// and a blank before the text. It must appear on screen and also be saved in mtext.txt.
		String shown = ">>> " + carOf(friend) + " " + friend + " <<<\n Licht an!";
		assertTrue(text(main, R.id.editor1).contains(shown));
		assertTrue(main.file2string("mtext.txt").contains(shown));
	}

	@Test
	public void everyButtonAndMenuItemOpensItsScreen() {
		DryvMainActivity main = open(DryvMainActivity.class);
		int[] buttons = {R.id.writeSms, R.id.dryvBoard, R.id.back1, R.id.dryversuche, R.id.help, R.id.dryvsettings};
		Class<?>[] screens = {KfzSmsActivity.class, BoardActivity.class, LoginActivity.class, DryverSuche.class,
				DryvHelp.class, DryvSettings.class};
		for (int i = 0; i < buttons.length; i++) {
			click(main, buttons[i]);
			// opened() builds the screen from the intent the click started, so a wrong class name
			// would fail there as an AssertionError.
			assertEquals(screens[i], opened(main).getClass());
		}
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		Class<?>[] menuScreens = {KfzSmsActivity.class, KfzSmsActivity.class, LoginActivity.class, Friends.class,
				SmsViewActivity.class};
		// The menu is expected to hold exactly five items, the first two both opening the message
		// screen.
		assertEquals(menuScreens.length, menu.size());
		for (int i = 0; i < menu.size(); i++) {
			main.onOptionsItemSelected(menu.getItem(i));
			assertEquals(menu.getItem(i).getTitle().toString(), menuScreens[i], opened(main).getClass());
		}
	}

	@Test
	public void theTimerTaskRunsFromItsOwnThread() throws Exception {
		DryvMainActivity main = open(DryvMainActivity.class);
		// Task3 is an inner class, hence main.new. Running it on its own thread, joining, and then
		// idling checks that its toast still reaches the main looper.
		Thread timer = new Thread(main.new Task3());
		timer.start();
		timer.join();
		idle();
		assertEquals("DRUECKE REGISTRIEREN UM DICH ANZUMELDEN", ShadowToast.getTextOfLatestToast());
	}
}
