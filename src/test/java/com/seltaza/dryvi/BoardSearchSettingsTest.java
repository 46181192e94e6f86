/*
 * Tests three app flows against the in-memory backend that DryvTestBase starts before each test:
 * the user search with a wildcard, sending and clearing on the board, and switching calls on and
 * off in the settings. Each test signs up fresh users from newName, so users left by earlier tests
 * do not collide with them. Some checks skip the screens and ask the backend directly through
 * DryvUtil.webtransfer.
 */
package com.seltaza.dryvi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class BoardSearchSettingsTest extends DryvTestBase {

	@Test
	public void searchWithAWildcardListsTheUsersAndOpensOne() {
		// The "zq" prefix keeps other users out of the results, since plain newName names all
		// start with "dryver".
		String me = newName(), first = "zq" + newName(), second = "zq" + newName();
		signUp(me, "", false);
		signUp(first, "", false);
		signUp(second, "", false);
		loggedInAs(me);
		DryverSuche search = open(DryverSuche.class);
		search.mSuchPattern.setText("ZQ*");
		click(search, R.id.userlist);
		ListView list = search.getListView();
		// The backend lists matches in sign-up order because it keeps users in a LinkedHashMap, so
		// first comes before second. The names sit at positions 1 and 2, and position 3 is
		// expected to be empty.
		assertEquals(first, list.getItemAtPosition(1));
		assertEquals(second, list.getItemAtPosition(2));
		assertEquals("", list.getItemAtPosition(3));
		// Position 0 holds no user, so clicking it is expected to start no screen.
		shadowOf(list).performItemClick(0);
		assertEquals(null, shadowOf(search).getNextStartedActivity());

		// Clicking a found user opens the message screen with that user as receiver.
		shadowOf(list).performItemClick(2);
		KfzSmsActivity sms = (KfzSmsActivity) opened(search);
		assertEquals(second, text(sms, R.id.kfzsign));
	}

	@Test
	public void boardShowsWhatIsSentAndClearsIt() {
		String me = newName();
		loggedInAs(me);
		BoardActivity board = open(BoardActivity.class);
		type(board, R.id.chat, "Stau auf der A7");
		click(board, R.id.view);
		EditText chat = (EditText) board.findViewById(R.id.chat);
		chat.setText("frei");
		// Both key down and key up are sent before idle(), so that any work the Enter key posts
		// can run before the editor is checked.
		chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		idle();
		assertTrue(text(board, R.id.editor).contains(me + " : Stau auf der A7\n" + me + " : frei"));

		// DryvTestBase runs tasks at once. Collecting them here instead lets the test count the
		// two background tasks that the clicks after "clearit" start, before it runs them.
		List<Runnable> background = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		type(board, R.id.chat, "clearit");
		click(board, R.id.view);
		click(board, R.id.test1);
		assertEquals(2, background.size());
		background.forEach(Runnable::run);
		idle();
		assertFalse(text(board, R.id.editor).contains(me));

		// Menu items 1 to 3 are expected to open the sign-up, message and main screens in that
		// order, and item 0 is expected to finish the board.
		Menu menu = new RoboMenu(board);
		board.onCreateOptionsMenu(menu);
		Class<?>[] screens = {SignUpActivity.class, KfzSmsActivity.class, DryvMainActivity.class};
		for (int i = 0; i < screens.length; i++) {
			board.onOptionsItemSelected(menu.getItem(i + 1));
			assertEquals(screens[i], opened(board).getClass());
		}
		board.onOptionsItemSelected(menu.getItem(0));
		assertTrue(board.isFinishing());
	}

	@Test
	public void callsOnAndOffReachTheServer() {
		String me = newName(), caller = newName();
		signUp(me, "01512345678", false);
		signUp(caller, "", false);
		// The query asks as caller for the phone number behind me's car sign. The backend answers
		// with the number only while that user's calls are on.
		String phone = APP + "/get_phone_if_allowed.php?username=" + caller + "&password=" + Uri.encode(PASSWORD) + "&carsign=" + carOf(me);
		loggedInAs(me);
		DryvMainActivity main = open(DryvMainActivity.class);
		click(main, R.id.dryvsettings);
		DryvSettings settings = (DryvSettings) opened(main);
		click(settings, R.id.call_in_on);
		// While calls are allowed the backend answers the phone number plus a newline, and
		// otherwise "KEIN ANRUF ERLAUBT\n". That is why the check for "off" only looks at the
		// leading '0'.
		assertEquals("01512345678\n", DryvUtil.webtransfer(phone));
		click(settings, R.id.call_in_off);
		assertFalse(DryvUtil.webtransfer(phone).startsWith("0"));
	}
}
