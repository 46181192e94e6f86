/*
 * Builds a sign-up form entirely in code, fills it from the shared preferences file, and registers
 * the user with the server when the sign-up button is pressed. The click handler checks the fields
 * and may rewrite them: it lowercases the name, inserts a virtual car sign or fills in a default
 * name. Any rewrite or failed check sets an error flag and stops the request, so the user presses
 * again to send the corrected values. A passing form becomes a URL-encoded query run on WebTask
 * off the UI thread. A reply containing the welcome text saves the fields under the same keys read
 * at startup and opens DryvMainActivity.
 */
package com.seltaza.dryvi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SignUpActivity extends Activity {
	
	
	/**
	 * The preferences file name and the keys below are shared by the restore step in onCreate and
	 * the save step in onPostExecute, so both sides must use the same names.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	private static final String PREF_USERNAME = "username";
	private static final String PREF_USERCAR = "usercar";
	private static final String PREF_PASSWORD = "password";
	private static final String PREF_EMAIL = "email";
	private static final String PREF_MYPHONE = "My Phone";
	
	/**
	 * While this is 1, Dprint shows every message it gets as a long toast.
	 */
	Integer Debug=1;
	DryvUtil Util;
	
	TextView user_txt,car_txt,pass_txt;
	TextView myPhoneLbl,myMailLbl,myMailEdit,myPhoneEdit;
	EditText user_edit,car_edit,pass_edit;
	Button anmelde_but,toLogin;
	LinearLayout lymain,lxmain;
	CheckBox savepass;
	public void toast(String msg) {
		Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG); toast.show();
	}
	/**
	 * Only shows the toast when Debug equals 1, so debug output can be switched off in one place.
	 */
	public void Dprint(String x){
		if (Debug==1){
			Toast toast = Toast.makeText(getApplicationContext(), x, Toast.LENGTH_LONG); toast.show();
		}
	}
	/**
	 * Form-encodes one query value as UTF-8, so characters such as '&', '=' or spaces cannot break
	 * the parameter list; for example "ab&c d" becomes "ab%26c+d". UTF-8 is always supported on
	 * Java, so the checked exception is rethrown unchecked instead of being declared.
	 */
	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
public SignUpActivity()
{
	// Util is created here, before onCreate, so the click handler can use it on every press.
	Util=new DryvUtil();	
	
}
@Override
public void onCreate(Bundle savedInstanceState)
{
	
	super.onCreate(savedInstanceState);
	

	
	
	// The whole screen is built from views made in code with the application context; no layout
	// resource is inflated.
	lymain=new LinearLayout(getApplicationContext());
    lymain.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
	lymain.setPadding(15, 15,15, 15);
	lymain.setOrientation(LinearLayout.VERTICAL);
	lymain.setGravity(Gravity.CENTER);
	
	
   
    
    user_txt=new TextView(getApplicationContext());
    user_txt.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
    user_txt.setText("Dein Benutzername");	
	
	user_edit=new EditText(getApplicationContext());
	user_edit.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	
	
	
	
	car_txt=new TextView(getApplicationContext());
    car_txt.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
    car_txt.setText("Dein Auto-Kennzeichen,XX-YY-123 \n (kein Auto ->lass das Feld einfach leer) ");
	
	car_edit=new EditText(getApplicationContext());
	car_edit.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	// The caps-characters flag makes the keyboard offer capital letters while the car sign is
	// typed.
	car_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
	
	pass_txt=new TextView(getApplicationContext());
    pass_txt.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
    pass_txt.setText("Dein Password");
	
	pass_edit=new EditText(getApplicationContext());
	pass_edit.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	pass_edit.setLines(1);
	// The password variation makes the field show masked characters.
	pass_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	

	
	
	myPhoneLbl=new TextView(getApplicationContext());
	myPhoneLbl.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	myPhoneLbl.setText("Deine Handynummer 015.. 016.. 017..");
	
	myPhoneEdit=new EditText(getApplicationContext());
	myPhoneEdit.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	
	
	myMailLbl=new TextView(getApplicationContext());
	myMailLbl.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	myMailLbl.setText("E-mail: ( wird nicht weitergegeben )");
	
	myMailEdit=new EditText(getApplicationContext());
	myMailEdit.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));

	
	lxmain=new LinearLayout(getApplicationContext());
	lxmain.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
	lxmain.setPadding(1, 1,1, 1);
	lxmain.setOrientation(2);
	lxmain.setGravity(Gravity.CENTER);
	
	anmelde_but=new Button(getApplicationContext());
	anmelde_but.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
	anmelde_but.setText("NEU ANMELDEN");
	
	toLogin=new Button(getApplicationContext());
	toLogin.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT));
	toLogin.setText("ZUM LOGIN");
	
	
	
	// Each failing check below shows a toast and sets errFlag to 1, and the request is sent only
	// if errFlag is still 0 after all checks. Later checks still run after an earlier failure, so
	// one press can show several messages.
	anmelde_but.setOnClickListener(new View.OnClickListener()	{
		public void onClick(View v) {
	// Do something in response to button click
			Integer errFlag=0;
		 String dryvName = user_edit.getText().toString();
		 String carName = car_edit.getText().toString();
		 String password=pass_edit.getText().toString();
		 String myPhoneStr=myPhoneEdit.getText().toString();
		 String myEmailStr=myMailEdit.getText().toString();
		 // The car sign is replaced by the result of Util.string2carsign and written back, so the
		 // field shows the exact value that will be sent.
		 carName=Util.string2carsign(carName);
		 car_edit.setText(carName);
		 
		 // At least one of name and car sign must be given, because each can be derived from the
		 // other further down.
		 if (dryvName.equals("")&&carName.equals("")){
			 errFlag=1;
			 toast("DU MUSST ZUMINDEST EINEN USERNAMEN (dryvername) ODER  EIN AUTOKENNZEICHEN ANGEBEN");
		 }
		 
		 // When Util.UpperCase reports true for the name, the field is replaced by its lowercase
		 // form and sending stops, so the user confirms the changed name with a second press.
		 if (Util.UpperCase(dryvName)){
			 errFlag=1;
			 toast("usernamen nur Kleinbuchstaben , ich habe sie ersetzt, drücke nochmal 'Anmalden'");
			 user_edit.setText(dryvName);
			 user_edit.setText(dryvName.toLowerCase());
			
			 
		 }
		 // Runs only when no earlier check failed: for the name "maxi" it inserts the sign
		 // "D-MAXI". It also sets errFlag, so the user can accept or edit the sign, and the
		 // default-name step cannot run on the same press.
		 if(carName.equals("")&&errFlag!=1){
			 carName="D-"+ dryvName.toUpperCase();
			 errFlag=1;
			 car_edit.setText(carName);
			 toast("virtual Carsign was inserted: "+carName);
			 toast("PRESS ANMELDEN OR EDIT THE FANTASY-CARSIGN AND PRESS ANMELDEN");
		 }
		 
		 // The password rule applies on every press; for example "abc" (3 characters) is rejected.
		 if (password.length()<4){
			 errFlag=1;
			 toast("DEIN PASSWORD MUSS MINDESTENS 4 ZEICHEN HABEN");
		 }
		 
		 // An empty name passes this check on purpose, because the default-name step can still
		 // fill it from the car sign.
		 if (dryvName.length()<4&&!dryvName.equals("")){
			 errFlag=1;
			 toast("DEIN DRYVNAME MUSS MINDESTENS 4 ZEICHEN HABEN");
		 }
		 
		
		 // Reached with an empty name only if no earlier check failed, which means the car sign is
		 // not empty. The default name is written into the field and the press is stopped, so the
		 // user sees it before sending.
		 if (dryvName.equals("")&&errFlag!=1){
			
			 errFlag=1;
			 dryvName=Util.carsign2defaultDryverName(carName);
			 user_edit.setText(dryvName);
			 toast("DEFAULT DRYVNAME : "+carName+" was inserted");
			 toast("it's a good idea to edit it to a more nice dryvername (username)");
		 }
		 
		 
		 
		 // Spaces in the name are rejected; the message points to '.' and '_' instead.
		 if (dryvName.contains(" ")){
			 errFlag=1;
			 toast("BITTE KEINE LEERZEICHEN IM BENUTZERNAMEN, du kannst '.' , '_' benutzen");
		 }
		 
		 
		 if (dryvName.contains("-")){
			 errFlag=1;
			 toast("BITTE KEINE BINDESTRICHE IM BENUTZERNAMEN, du kannst '_'  , '.' benutzen");
		 }
		
		 
		 
		 
		 
		 // Every value goes through enc before it is joined into the query, so user text cannot
		 // add or split parameters.
		 if (errFlag==0){
			 //sign up
			 String url_text=DryvUtil.DRYVSERVER+"/anmelden-e.php?"+"username="+enc(dryvName)+"&password="+
		 enc(password)+"&carsign="+enc(carName)+ "&phone="+enc(myPhoneStr)+ "&email="+enc(myEmailStr);
			 
			 
			 // A new WebTask is created for each press because an AsyncTask instance can be
			 // executed only once.
			 WebTask task2 = new WebTask();
				task2.execute(url_text);	// doInBackground
		 }
		 
		 
	}});
	
	
	// Opens the login screen without checking or saving any field.
	toLogin.setOnClickListener(new View.OnClickListener()	{
		public void onClick(View v) {
	// Do something in response to button click
		Intent intent = new Intent(SignUpActivity.this, LoginActivity.class);
    	startActivity(intent);
	     }});
	
	
	// Restore preferences
    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    String username = settings.getString(PREF_USERNAME, null);
    user_edit.setText(username);
    
    String usercar = settings.getString(PREF_USERCAR, null);
    car_edit.setText(usercar);
    
    String password = settings.getString(PREF_PASSWORD, null);
    pass_edit.setText(password);
    
    String myPhone = settings.getString(PREF_MYPHONE, null);
    myPhoneEdit.setText(myPhone);
    
    String myEmail = settings.getString(PREF_EMAIL, null);
    myMailEdit.setText(myEmail);
    
	    // The order of addView calls sets the order on screen, so the car sign appears above the
	    // username even though it was created later.
	    lymain.addView(car_txt);
	    lymain.addView(car_edit);
	    
	    lymain.addView(user_txt);
	    lymain.addView(user_edit);
	    
	    lymain.addView(pass_txt);
	    lymain.addView(pass_edit);
	    
	    
	    lymain.addView(myPhoneLbl);
	    
	    lymain.addView(myPhoneEdit);
	    
	    lymain.addView(myMailLbl);
	    lymain.addView(myMailEdit);
	    
	    
	    
	    lymain.addView(lxmain);
	    lxmain.addView(anmelde_but);
	    lxmain.addView(toLogin);
	    // Set as the content view only after all children are attached.
	    setContentView(lymain);
	    
	   
	    
}
/**
 * Sends the registration request on a worker thread through DryvUtil.webtrans_e and handles the
 * reply back on the UI thread in onPostExecute.
 */
private class WebTask extends AsyncTask<String, Void, String> {

	protected String doInBackground(String... req){
		
		String rettext = DryvUtil.webtrans_e(req);
		return rettext ;

	}



	/**
	 * Success is judged only by whether the reply contains the welcome text; the raw reply is
	 * always shown first.
	 */
	protected void onPostExecute(String rettext) {

		


		toast(rettext);
		
		if (rettext.contains("WELCOME TO DRYV")){
			toast("REGISTRATION SCUCCESFULL");
			// The fields are read again here, so the values saved are what the fields hold when
			// the reply arrives.
			String username = user_edit.getText().toString();
			String usercar = car_edit.getText().toString();
			String password=pass_edit.getText().toString();
			String myPhone=myPhoneEdit.getText().toString();
			String myEmail=myMailEdit.getText().toString();
			
			// Save preferences
		    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		    SharedPreferences.Editor editor = settings.edit();
		    editor.putString(PREF_USERNAME, user_edit.getText().toString());
		    editor.putString(PREF_USERCAR, usercar);
		    editor.putString(PREF_PASSWORD, password);
		    editor.putString(PREF_MYPHONE, myPhone);
		    editor.putString(PREF_EMAIL, myEmail);
		    // commit writes the values to the preferences file synchronously, so they are stored
		    // before the main activity starts.
		    editor.commit();
		    
		    
		    
			
			Intent intent = new Intent(SignUpActivity.this, DryvMainActivity.class);
			startActivity(intent);
		}
		else
		{
			toast("NO REGISTRATION ")	;	
		
		}

		// Shows the raw reply again when Debug is 1.
		Dprint(rettext);

	}

}	
}
