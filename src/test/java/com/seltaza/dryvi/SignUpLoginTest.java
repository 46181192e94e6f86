/*
 * Tests sign-up and login against the backend: the preferences they save, input checks that must
 * stop a request before it reaches the server, masked password fields, and login storing car sign,
 * email and phone and registering the device for push. known() asks the backend directly whether a
 * name and password log in.
 */
package com.seltaza.dryvi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignUpLoginTest extends DryvTestBase {

	private static SharedPreferences prefs(android.app.Activity activity) {
		return activity.getSharedPreferences("MyPrefsFile", 0);
	}

	/**
	 * Every field is filled, with a fixed phone number, before the sign-up button is pressed.
	 * idle() then lets the result be handled.
	 */
	private static void fill(SignUpActivity signUp, String name, String car, String password) {
		signUp.user_edit.setText(name);
		signUp.car_edit.setText(car);
		signUp.pass_edit.setText(password);
		signUp.myPhoneEdit.setText("01701234567");
		signUp.anmelde_but.performClick();
		idle();
	}

	/**
	 * The password is sent unencoded, so only passwords without blanks or signs, such as "geheim",
	 * can be checked this way.
	 */
	private static boolean known(String name, String password) {
		return !DryvUtil.webtransfer(APP + "/login_name-a.php?username=" + name + "&password=" + password)
				.startsWith("BADLOGIN");
	}

	@Test
	public void signUpSavesThePreferencesAndOpensTheMainScreen() {
		String name = newName();
		SignUpActivity signUp = open(SignUpActivity.class);
		// The loosely typed "hh ab 12" is expected to be saved as "HH-AB-12".
		fill(signUp, name, "hh ab 12", "geheim");
		assertEquals("HH-AB-12", prefs(signUp).getString("usercar", null));
		assertEquals(name, prefs(signUp).getString("username", null));
		assertEquals(DryvMainActivity.class, opened(signUp).getClass());
		assertTrue(known(name, "geheim"));
	}

	@Test
	public void signUpChecksSendNothing() {
		String name = newName();
		SignUpActivity signUp = open(SignUpActivity.class);
		// A three-character password and a dash in the name each raise a toast. The name field is
		// expected to come back in lower case, "Ab-" becoming "ab-".
		fill(signUp, "Ab-" + name, "HH-AB-12", "abc");
		assertTrue(ShadowToast.showedToast("DEIN PASSWORD MUSS MINDESTENS 4 ZEICHEN HABEN"));
		assertTrue(ShadowToast.showedToast("BITTE KEINE BINDESTRICHE IM BENUTZERNAMEN, du kannst '_'  , '.' benutzen"));
		assertEquals("ab-" + name, signUp.user_edit.getText().toString());
		// An empty car field is expected to be filled with "D-" plus the name in upper case.
		fill(signUp, name, "", "geheim");
		assertEquals("D-" + name.toUpperCase(), signUp.car_edit.getText().toString());
		fill(signUp, "abc", "HH-AB-12", "geheim");
		assertTrue(ShadowToast.showedToast("DEIN DRYVNAME MUSS MINDESTENS 4 ZEICHEN HABEN"));
		// None of the three attempts may reach the backend, and no user name may be saved on the
		// device.
		assertTrue(!known(name, "geheim") && !known("ab-" + name, "abc") && !known("abc", "geheim"));
		assertNull(prefs(signUp).getString("username", null));
		signUp.toLogin.performClick();
		assertEquals(LoginActivity.class, opened(signUp).getClass());
	}

	@Test
	public void passwordsAreMaskedInFieldsTallEnoughToType() {
		for (EditText pass : new EditText[] {open(LoginActivity.class).pass_edit, open(SignUpActivity.class).pass_edit}) {
			assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
			// A height of more than 6 pixels after layout shows the field is tall enough to type
			// in.
			assertTrue(pass.getHeight() > 6);
		}
	}

	@Test
	public void loginSavesTheCarSignEmailAndPhone() {
		String name = newName();
		signUp(name, "01601112223", false);
		LoginActivity login = open(LoginActivity.class);
		login.user_edit.setText(name);
		// A wrong password is expected to raise a toast and save no car sign.
		login.pass_edit.setText("falsch");
		login.login_mit_dryvname_but.performClick();
		idle();
		assertTrue(ShadowToast.showedToast("FALSCHES PASSWORD ODER NOCH NICHT ANGEMELDET"));
		assertNull(prefs(login).getString("usercar", null));

		login.pass_edit.setText(PASSWORD);
		login.login_mit_dryvname_but.performClick();
		idle();
		assertEquals(carOf(name), prefs(login).getString("usercar", null));
		assertEquals(name + "@mail.example", prefs(login).getString("email", null));
		assertEquals("01601112223", prefs(login).getString("My Phone", null));
		// A further press while logged in is expected to open the main screen.
		login.login_mit_dryvname_but.performClick();
		idle();
		assertEquals(DryvMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The backend answers "PUSH TO" plus the stored id, so this checks that login sent the
		// device's GCM id to the backend.
		String push = DryvUtil.GCMSERVER + "/send-e.php?username=" + name;
		assertEquals("PUSH TO " + GCMRegistrar.getRegistrationId(login) + "\n", DryvUtil.webtransfer(push));

		// The clear button is expected to remove the id on the backend at once, and on the device
		// once the started service runs.
		login.gcm_clear_but.performClick();
		idle();
		assertEquals("NO PUSH\n", DryvUtil.webtransfer(push));
		runGcmService();
		assertEquals("", GCMRegistrar.getRegistrationId(login));
	}
}
