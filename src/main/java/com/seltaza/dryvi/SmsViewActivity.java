/*
 * Shows messages stored in the private file mtext.txt as list rows, splitting the file text on
 * '#'. onCreate loads the list once, and the send button reloads it and scrolls to the newest row.
 * save2file appends to a file and clear_file empties it; both give no sign of failure. The debug
 * toast helpers are gated by flags that are 0 here.
 */
package com.seltaza.dryvi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Timer;

public class SmsViewActivity extends Activity {

	Integer KfzSmsDebug=0;
	Integer TimerDebug=0;
	String [] myList={"Hello", "World", "Foo", "Bar"};
	
	private EditText mKfzSign,mPhone,mInbox;
	private EditText mMessage;
	
	/**
	 * The one file name used for every read of the saved messages.
	 */
	final String Mfile="mtext.txt";
	DryvUtil U=new DryvUtil();
	UrlEnc UrlEnco=new UrlEnc();
	Timer timer1=new Timer();
	
	/**
	 * Replaced in onCreate by the split file text, so its length is not a limit on the number of
	 * rows.
	 */
	String[] entries=new String[20];
	 
		 ArrayAdapter<String> adapter ;
		 ListView lv;
		 
		 
	public static final String PREFS_NAME = "MyPrefsFile";
	private static final String PREF_USERNAME = "username";
	private static final String PREF_USERCAR = "usercar";
	private static final String PREF_PASSWORD = "password";
	private static final int CLEARDRYVER_ID = 5;
	private static final int CLEAR_ID = 3;
	private static final int SAVE_ID = 2;
	private static final int DRYVER_ID = 1;
	private static final int DEBUG_ID = 4; 
      
@Override
public void onCreate(Bundle savedInstanceState){
	super.onCreate(savedInstanceState);
	for (Integer i=0;i<entries.length;i++){
		entries[i]=i.toString();
	}

	
	
	
	setContentView(R.layout.smsviewactivity);
	    
	 ImageButton sendsmsbutton=(ImageButton) findViewById(R.id.sendsms);
	 sendsmsbutton.setOnClickListener(mSendSmsListener);
	    
	    
	    
	    
	    
	    // saved messages are separated by '#'
	    String Afile=load_file(Mfile);
	    // A limit of -1 keeps empty trailing parts. The file text "hi#yo" loads as "hi#yo" plus a
	    // line separator and becomes two rows, "hi" and "yo". A missing or empty file gives "",
	    // which becomes one empty row.
	    entries=Afile.split("#", -1);
	    
	    
	    
	    
	    
	  	lv = (ListView)findViewById(R.id.smslist);
		// Each row uses smsrowlayout, with its text in the view whose id is smstextrow.
		adapter = new ArrayAdapter<String>(this, R.layout.smsrowlayout,R.id.smstextrow, entries);
		lv.setAdapter(adapter);
		
		
		
		
		
		
		
}

@Override
protected void onDestroy() {
	super.onDestroy();
	// Cancelling timer1 stops the background thread that a java.util.Timer starts when it is
	// created.
	timer1.cancel();
}
// Reloads the saved messages and scrolls to the last one
View.OnClickListener mSendSmsListener = new View.OnClickListener() {
	        // The file is read again and a new adapter replaces the old one, so messages saved
	        // since the last load appear. split always returns at least one element, so getCount()
	        // - 1 is never negative and the list can scroll to the last row.
	        public void onClick( View v ) {

	        	    String myUserAll=load_file(Mfile);
	        	    entries=myUserAll.split("#", -1);
	        	    adapter = new ArrayAdapter<String>(SmsViewActivity.this, R.layout.smsrowlayout,R.id.smstextrow, entries);
	        	    
	  	        	lv.setAdapter(adapter);
	  			    lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
	  			    
	  			    lv.setSelection(adapter.getCount() - 1);

	        	}
	   };
	   
	   


public void Dprint(String x){
	// KfzSmsDebug is 0, so this shows nothing until the flag is set to 1.
	if (KfzSmsDebug==1){
	  Toast toast = Toast.makeText(getApplicationContext(), x, Toast.LENGTH_SHORT); toast.show();
	}
}


public void Tprint(String x){
	// Gated by its own TimerDebug flag, so timer messages can be switched on separately from the
	// other debug output.
	if (TimerDebug==1){
		Toast toast = Toast.makeText(getApplicationContext(), x, Toast.LENGTH_SHORT); toast.show();
	}
}









public void toastit(String x){
	// Uses the same KfzSmsDebug flag as Dprint, so it also shows nothing while the flag is 0.
	if (KfzSmsDebug==1){
		Toast toast = Toast.makeText(getApplicationContext(), x, Toast.LENGTH_SHORT); toast.show();
	}
}






/**
 * Reads a private app file into one string; returns "" if it can't be read.
 */
public String load_file(String filename) {
	// The result is set only after a full read, so any error returns "". A line separator is added
	// after every line, and it ends up on the last '#'-separated row.
	String bufferline="";
	String eol = System.getProperty("line.separator");
	BufferedReader input = null;
	try {
		input = new BufferedReader(new InputStreamReader( openFileInput(filename)));
		String line;
		StringBuffer buffer = new StringBuffer();
		while ((line = input.readLine()) != null) {
			buffer.append(line + eol);
		}
		 bufferline = buffer.toString();
		
	} catch (Exception e) {
		e.printStackTrace();
	} finally {
		if (input!= null) {
			try {
				input.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
	}

	return(bufferline);	
}



	
/**
 * MODE_APPEND adds data to the end of the file and creates the file if it is missing. The data
 * must include '#' to show up as separate rows after loading. Exceptions are swallowed, so a
 * failed write leaves no trace for the caller.
 */
public void save2file(String filename,String data) {
	
	try {
		OutputStreamWriter out = new OutputStreamWriter( openFileOutput(filename, MODE_APPEND));
		out.write(data);
		out.flush();
		out.close();
	} catch (java.io.FileNotFoundException fn) {}
	catch (IOException io) {}
	
}


public void clear_file(String filename) {
	
	try {
		// Opening with MODE_PRIVATE and no append flag truncates the file, and the file then loads
		// as a single empty row.
		OutputStreamWriter out = new OutputStreamWriter( openFileOutput(filename, MODE_PRIVATE));
		out.write("");
		out.flush();
		out.close();
	} catch (java.io.FileNotFoundException fn) {}
	catch (IOException io) {}
}

}
