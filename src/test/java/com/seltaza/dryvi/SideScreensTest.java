/*
 * Tests screens reached from others: the help screen showing text set by the message screen, the
 * view of saved messages, and the test screen.
 */
package com.seltaza.dryvi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SideScreensTest extends DryvTestBase {

	@Test
	public void helpShowsTheTextItsCallerSets() {
		KfzSmsActivity sms = open(KfzSmsActivity.class);
		click(sms, R.id.help);
		DryvHelp help = (DryvHelp) opened(sms);
		assertTrue(text(help, R.id.editText1).contains(">> Telefontast oben rechts << :"));
	}

	@Test
	public void smsViewListsTheSavedMessagesWhenItOpens() throws Exception {
		DryvMainActivity main = open(DryvMainActivity.class);
		saveMessages(main, "#>>> HH-1 anna <<< Hallo#>>> HH-2 ben <<< Tschuess");
		// Menu.FIRST + 9 on the main screen opens the message view. The two saved messages give
		// three rows, with ben's at row 2.
		main.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.view.Menu.FIRST + 9));
		android.widget.ListView list = (android.widget.ListView) opened(main).findViewById(R.id.smslist);
		assertEquals(3, list.getCount());
		assertTrue(list.getItemAtPosition(2).toString().startsWith(">>> HH-2 ben <<< Tschuess"));
	}

	@Test
	public void testScreenSaysItWorks() {
		assertEquals("yes it works", text(open(DryvTestActivity.class), R.id.testText));
	}
}
