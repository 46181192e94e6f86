/*
 * Checks DryvUtil's string helpers directly, without the backend: shaping car signs and user
 * names, picking a word out of a line, and deciding which phone numbers count as callable German
 * mobiles.
 */
package com.seltaza.dryvi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DryvUtilTest {
	private final DryvUtil util = new DryvUtil();

	@Test
	public void carSignsAreUpperCaseWithDashes() {
		// Blanks and signs such as '/', ',' and '_' become dashes and letters go upper case. The "
		// /// " between sign and user in the last case is kept as it is.
		assertEquals("HH-AB-12", util.string2carsign("hh ab 12"));
		assertEquals("B-XY-1-2", util.string2carsign("b/xy,1_2"));
		// A run of two blanks gives a single dash, not two.
		assertEquals("HH-AB", util.string2carsign("hh  ab"));
		assertEquals("HH-AB-12 /// ANNA", util.string2carsign("hh ab 12 /// anna"));
	}

	@Test
	public void carSignForSendingIsThePartBeforeTheUser() {
		// string2carsign2 drops the " /// user" part, and it also turns '.' into a dash.
		assertEquals("HH-AB-12", util.string2carsign2("hh ab 12 /// anna"));
		assertEquals("M-AB-3", util.string2carsign2("m.ab_3"));
		assertEquals("HH-AB", util.string2carsign2("hh  ab"));
	}

	@Test
	public void userNamesGetDashesForBlanksAndSigns() {
		assertEquals("ANNA-B-1", util.string2username("anna b_1"));
	}

	@Test
	public void getParaCountsWordsAfterFoldingBlanks() {
		// Blank runs are folded before counting, so word 2 of " --> ben  " is "ben" despite the
		// leading and doubled blanks.
		assertEquals("ben", util.getPara(" --> ben  \n - Hallo -\n", 2));
		assertEquals("anna", util.getPara(">>> HH-1   anna <<<", 2));
	}

	@Test
	public void onlyGermanNumbersOutsideTheOldRangesAreCalled() {
		// A mobile number with a blank and a trailing newline passes. The 0049 form, a number
		// starting 0141, and the server's refusal text all fail.
		assertTrue(util.is_german_mobile("0171 2345678\n"));
		assertFalse(util.is_german_mobile("0049171234567"));
		assertFalse(util.is_german_mobile("01412345678"));
		assertFalse(util.is_german_mobile("KEIN ANRUF ERLAUBT\n"));
	}
}
