package com.seltaza.dryvi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpScreenTest extends DryvTestBase {

	@Test
	public void helpShowsTheTextItsCallerSets() {
		KfzSmsActivity sms = open(KfzSmsActivity.class);
		click(sms, R.id.help);
		DryvHelp help = (DryvHelp) opened(sms);
		assertTrue(text(help, R.id.editText1).contains(">> Telefontast oben rechts << :"));
	}

	@Test
	public void testScreenSaysItWorks() {
		assertEquals("yes it works", text(open(DryvTestActivity.class), R.id.testText));
	}
}
