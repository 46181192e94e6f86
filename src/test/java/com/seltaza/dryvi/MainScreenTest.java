package com.seltaza.dryvi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

public class MainScreenTest extends DryvTestBase {

	@Test
	public void greetsAnUnregisteredUser() {
		DryvMainActivity main = open(DryvMainActivity.class);
		assertTrue(text(main, R.id.editor1).contains("DU BIST NOCH NICHT ANGEMELDET"));
	}

	@Test
	public void everyButtonAndMenuItemOpensItsScreen() {
		DryvMainActivity main = open(DryvMainActivity.class);
		int[] buttons = {R.id.writeSms, R.id.dryvBoard, R.id.back1, R.id.dryversuche, R.id.help, R.id.dryvsettings};
		Class<?>[] screens = {KfzSmsActivity.class, BoardActivity.class, LoginActivity.class, DryverSuche.class,
				DryvHelp.class, DryvSettings.class};
		for (int i = 0; i < buttons.length; i++) {
			click(main, buttons[i]);
			assertEquals(screens[i], opened(main).getClass());
		}
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		Class<?>[] menuScreens = {KfzSmsActivity.class, KfzSmsActivity.class, LoginActivity.class, Friends.class};
		assertEquals(menuScreens.length, menu.size());
		for (int i = 0; i < menu.size(); i++) {
			main.onOptionsItemSelected(menu.getItem(i));
			assertEquals(menu.getItem(i).getTitle().toString(), menuScreens[i], opened(main).getClass());
		}
	}
}
