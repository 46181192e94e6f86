/*
 * Shows a login form built in code, sends the entered username and password to the dryv server,
 * stores the returned profile in shared preferences and then links the device's GCM registration
 * id to that user. The login button starts WebLoginDryver: its background step fetches the reply,
 * and its UI-thread step parses it, saves it under MyPrefsFile, and then either reports the id to
 * the GCM server and opens DryvMainActivity or starts GCM registration. WebTask sends single
 * requests to the GCM server and toasts their answer. Two GCM buttons, added unless PREF_DEBUG
 * holds "server", show or clear the registration id.
 */
package com.seltaza.dryvi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.util.Scanner;

public class LoginActivity extends Activity {
	/**
	 * These are the keys under which a successful login stores its data in MyPrefsFile. The
	 * username is also read back in onCreate to prefill the form.
	 */
	private static final String PREF_USERNAME = "username";
	private static final String PREF_USERCAR = "usercar";
	private static final String PREF_PASSWORD = "password";
	private static final String PREF_EMAIL = "email";
	private static final String PREF_MYPHONE = "My Phone";
	/**
	 * It is public, so other classes can open the same preference file by this name.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	EditText car_edit, user_edit, pass_edit;
	TextView car_txt, user_txt, pass_txt, buttons_txt;
	Button login_mit_kfz_but, login_mit_dryvname_but, neu_anmelden_but;
	Button gcm_show_but, gcm_clear_but;
	/**
	 * Holds the registration id last saved under GCMSTRING, read once in onCreate and compared by
	 * the GCM INFO button. The clear button writes a new value to preferences but does not update
	 * this field.
	 */
	String gcmPrefs;
	String debug ="";
	LinearLayout lgmain, lxmain;
	DryvUtil Util=new DryvUtil();
	
	
	/**
	 * Long-duration toast, used for the server's login replies. toast further down shows the short
	 * variant.
	 */
	public void toasti(String text) {
        Toast.makeText(getApplicationContext(),
		text, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lgmain = new LinearLayout(this.getApplicationContext());
		ViewGroup.LayoutParams mpLL2 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lgmain.setLayoutParams(mpLL2);
		lgmain.setPadding(15, 15, 15, 15);
		lgmain.setOrientation(LinearLayout.VERTICAL);
		lgmain.setGravity(Gravity.CENTER);

		car_txt = new TextView(this.getApplicationContext());
		ViewGroup.LayoutParams mpLL = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		car_txt.setLayoutParams(mpLL);
		car_txt.setText("Gib dein KFZ-Zeichen, XX-YY-123 ... ");

		car_edit = new EditText(this.getApplicationContext());
		ViewGroup.LayoutParams mpLL0 = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		car_edit.setLayoutParams(mpLL0);
		car_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

		user_txt = new TextView(this.getApplicationContext());
		ViewGroup.LayoutParams mpLL3 = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		user_txt.setLayoutParams(mpLL3);
		user_txt.setText("Gib Deinen \"dryv-Name\" (username) ein");

		user_edit = new EditText(this.getApplicationContext());
		ViewGroup.LayoutParams mpLL4 = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		user_edit.setLayoutParams(mpLL4);

		pass_txt = new TextView(this.getApplicationContext());
		ViewGroup.LayoutParams mpLL5 = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		pass_txt.setLayoutParams(mpLL5);
		pass_txt.setText(".. mit deinem Password ");

		pass_edit = new EditText(this.getApplicationContext());
		ViewGroup.LayoutParams mpLL6 = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		pass_edit.setLayoutParams(mpLL6);
		pass_edit.setLines(1);
		pass_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		lxmain = new LinearLayout(this.getApplicationContext());
		ViewGroup.LayoutParams mpLL12 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lxmain.setLayoutParams(mpLL12);
		lxmain.setPadding(15, 15, 15, 15);
		lxmain.setOrientation(2);
		lxmain.setGravity(Gravity.CENTER);

		buttons_txt = new TextView(this.getApplicationContext());
		ViewGroup.LayoutParams mpLL7 = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		buttons_txt.setLayoutParams(mpLL7);
		buttons_txt.setText(".. und dr\u00fccke passenden Button ");

		login_mit_kfz_but = new Button(this.getApplicationContext());
		ViewGroup.LayoutParams mpLL8 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		login_mit_kfz_but.setLayoutParams(mpLL8);
		login_mit_kfz_but.setText("LOGIN mit KFZ-Zeichen");

		login_mit_dryvname_but = new Button(this.getApplicationContext());
		ViewGroup.LayoutParams mpLL1 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		login_mit_dryvname_but.setLayoutParams(mpLL1);
		login_mit_dryvname_but.setText("LOGIN mit Deinem 'dryv-Name' ");

		neu_anmelden_but = new Button(this.getApplicationContext());
		ViewGroup.LayoutParams mpNA = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		neu_anmelden_but.setLayoutParams(mpNA);
		neu_anmelden_but.setText("NEU ANMELDEN");

		///////////////////////////////////////
		// Buttons for get and reset the GCM-ID
		///////////////////////////////////////
		
		gcm_show_but = new Button(this.getApplicationContext());
		ViewGroup.LayoutParams mpgcm_show = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		gcm_show_but.setLayoutParams(mpgcm_show);
		gcm_show_but.setText("GCM INFO");
		
		gcm_clear_but = new Button(this.getApplicationContext());
		ViewGroup.LayoutParams mpgcm_clear = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		gcm_clear_but.setLayoutParams(mpgcm_clear);
		gcm_clear_but.setText("GCM");
		

		// Views appear top to bottom in lgmain in the order of these addView calls. The GCM
		// buttons, when added, come after them.
		lgmain.addView(user_txt);
		lgmain.addView(user_edit);
		lgmain.addView(pass_txt);
		lgmain.addView(pass_edit);
		lgmain.addView(buttons_txt);
		lgmain.addView(login_mit_dryvname_but);
		lgmain.addView(neu_anmelden_but);
		
		// Restore preferences ***********************************************
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
		MODE_PRIVATE);
		// With no saved username, the null default leaves the field empty. After a successful
		// login the field shows the last name used.
		user_edit.setText(settings.getString(PREF_USERNAME, null));
		gcmPrefs = settings.getString("GCMSTRING", "");
		
		// the GCM buttons are hidden when PREF_DEBUG is "server"
		debug = settings.getString("PREF_DEBUG", "xxxxxx");
		if (! debug.equals("server")) {
			lgmain.addView(gcm_clear_but );
			lgmain.addView(gcm_show_but );
		} else {
			toast("ken debug  <"+debug+">");
		}
		
		setContentView(lgmain);
		
		// The network flag is checked only once, here, and only produces warnings. The buttons
		// stay enabled, so a login attempt without network still runs the request.
		if (! DryvUtil.network_on){
			toast ("DU HAST KEIN INTERNET ");
			toast ("LOGIN/ANMELDEN GEHT NUR MIT INTERNET");
			
		}

		neu_anmelden_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent open_signup_view = new Intent(LoginActivity.this,SignUpActivity.class);					
				startActivity(open_signup_view);
			}
		});

		login_mit_dryvname_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String username = user_edit.getText().toString();
				String password = pass_edit.getText().toString();
				car_edit.setText("?");
				// Uri.encode percent-encodes both values, so a password like "a&b c" becomes
				// "a%26b%20c" and cannot split the query string.
				String url = DryvUtil.DRYVSERVER + "/login_name-a.php?username="
						+ Uri.encode(username) + "&password=" + Uri.encode(password);
				// The request runs in an AsyncTask so the network call stays off the UI thread. A
				// fresh task is created per click because an AsyncTask instance can execute only
				// once.
				WebLoginDryver task2 = new WebLoginDryver();
				task2.execute(new String[] { url });

			}
		});
		
		gcm_show_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// get the information about the registered GCM id
				final String regId = GCMRegistrar.getRegistrationId(getApplicationContext());
				toast ("getRegid\n\n->"+regId);
				toast ("gcmPrefs (saved)->\n\n"+gcmPrefs);
			    // Compares the id GCMRegistrar holds now with the one saved when the id was last
			    // cleared. This shows whether the device and the stored preferences agree.
			    if (regId.equals(gcmPrefs)) {
			    	toast ("Pref  & reg GCM are equal");
			    } else {
			    	toast ("pref and registerd diff");
			    }
				
			}
		});

		gcm_clear_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// clear the GCM reg-id
				final String regId = GCMRegistrar.getRegistrationId(getApplicationContext());
				toast ("BEFORE CLEAR\n\n->"+regId);
				// The id read right after unregister is the one sent to the clear script and saved
				// as GCMSTRING. The server request and the stored value therefore both reflect the
				// post-unregister state.
				GCMRegistrar.unregister(getApplicationContext());
				final String regId2 = GCMRegistrar.getRegistrationId(getApplicationContext());
				toast ("AFTER CLEAR\n\n->"+regId2);
				
				String url =  DryvUtil.GCMSERVER+"/clear_gcmid.php/?gcm_regid="+regId2;
				toast (url);
				
				SharedPreferences settings = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
			    settings.edit().putString("GCMSTRING",regId2).commit();
		      
				WebTask task = new WebTask();
				task.execute(new String[] { url });
			}
		});

	}
	public void toast( String text){        	
    	
    	Toast.makeText(getApplicationContext(),
    			text, Toast.LENGTH_SHORT).show();
    	}


	/**
	 * Runs the login request: doInBackground calls DryvUtil.webtransfer on a worker thread, and
	 * onPostExecute parses the reply on the UI thread. That thread is where toasts, preference
	 * writes and starting activities happen.
	 */
	private class WebLoginDryver extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... urls) {
			String webresponse = DryvUtil.webtransfer(urls);
			return webresponse;
		}
		
		protected void onPostExecute(String webresponse) {
			String carlic = "";
			String eMail = "";
			String myPhone = "0000";
			Scanner inpscan = new Scanner(webresponse);
			inpscan.useDelimiter("\n");
			String nextaction;
		
			// An empty reply yields no token, so nothing happens and the user sees no message.
			if (inpscan.hasNext()) {
				nextaction = inpscan.next();
				toasti(nextaction);
				
				// Only the exact line "BADLOGIN" counts as failure. Any other first line is
				// treated as success and its data is saved.
				if (nextaction.equals("BADLOGIN")) {
					toasti("FALSCHES PASSWORD ODER NOCH NICHT ANGEMELDET");
					toasti("NOCHMAL VERSUCHEN ODER 'NEU ANMELDEN DREUCKEN'");
				} else {
					// the second line is not used
					if (inpscan.hasNext()) inpscan.next();
					if (inpscan.hasNext()) {
						carlic = inpscan.next();
						toasti("KFZ: "+carlic);
						
					}
					if (inpscan.hasNext()) eMail = inpscan.next();
					if (inpscan.hasNext()) {
						myPhone = inpscan.next();
						toasti("phone: "+myPhone);
					}
					
					String username = user_edit.getText().toString();
					String password = pass_edit.getText().toString();
					// The profile is written before the GCM step, so it is kept even while
					// registration is still pending.
					SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					settings.edit().putString(PREF_USERNAME,username)
					               .putString(PREF_USERCAR, carlic)
					               .putString(PREF_PASSWORD, password)
					               .putString(PREF_EMAIL,eMail)
					               .putString(PREF_MYPHONE, myPhone).commit();
	
					// An empty string means no registration id is known yet. Only a non-empty id
					// lets the login reach DryvMainActivity.
					String regId = GCMRegistrar.getRegistrationId(getApplicationContext());
					if (! regId.equals("")) {
						
							String url =  DryvUtil.GCMSERVER+"/set_gcm_entry.php/?username="+Uri.encode(username)+"&gcm_regid="+regId;
							toast (url);
							WebTask task = new WebTask();
							task.execute(new String[] { url });        	
				            // The device is marked as registered on the server as soon as the
				            // request is queued, without waiting for WebTask's answer.
				            GCMRegistrar.setRegisteredOnServer(getApplicationContext(), true);
				            Intent open_board = new Intent(LoginActivity.this,	DryvMainActivity.class);
							startActivity(open_board);
						
					}
					
					// register only starts the request, and the id arrives later through
					// GCMIntentService.onRegistered. The next login press finds that id and takes
					// the branch above.
					if (regId.equals("")) {
						toast ("regid is empty -> register");
						GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
						regId = GCMRegistrar.getRegistrationId(getApplicationContext());
						
						// regId not available at this point in time
						if (regId.equals("")) {
							toast ("PRESS LOGIN AGAIN");
						}
						toast ("read regid direct after registration -> "+regId);
					}
					
				}
			}

		}
		
	}

	
	/**
	 * Sends one request through DryvUtil.webtrans_e in the background and shows whatever comes
	 * back as a short toast. The result is not examined further.
	 */
	private class WebTask extends AsyncTask<String, Void, String> {
	    protected String doInBackground(String... urls) {
	    	
	        return DryvUtil.webtrans_e(urls);        	
	    }    
	    protected void onPostExecute(String result) {
	    	toast("WebTasK:\n"+result);
	    }
	}
}
