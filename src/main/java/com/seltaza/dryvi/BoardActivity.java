/*
 * Shows a shared message board fetched from a web server and lets the user post to it, clear it or
 * reload it. onCreate reads the saved username, car and password from private preferences, wires
 * the buttons and the chat field, then starts a background fetch of the board that replaces the
 * editor text. Posting goes through DownloadWebPageTask, whose completion starts that same fetch,
 * so each post is followed by a refresh. Network work runs in AsyncTasks, and only their
 * onPostExecute methods write to mEditor.
 */
package com.seltaza.dryvi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class BoardActivity extends Activity {
    private static final String TAG = "BoardActivity";
    /**
     * Debug switch; when true, onEditorAction logs each call under TAG.
     */
    private static final boolean D = true;
    String editorFillText;

    /**
     * Menu item IDs offset from Menu.FIRST; onOptionsItemSelected switches on them, so each value
     * must stay distinct.
     */
    private static final int USERSET_ID = Menu.FIRST + 2;
    private static final int BACK_ID = Menu.FIRST + 0;
    private static final int DRYVMSG_ID = Menu.FIRST + 6;
    private static final int DRYVTALK_ID = Menu.FIRST + 7;
    private static final int  DRYVMAIN_ID= Menu.FIRST + 4;
    private static final int  DRYVME_ID= Menu.FIRST + 3;
    private static final int DRYVYOU_ID = Menu.FIRST + 5;
    private EditText mEditor;
    private EditText mChat;
    
    private DryvUtil Util = null;
    
    String edShow = "na das ist aber eine feine Sache";
    
	public static final String PREFS_NAME = "MyPrefsFile";
	private static final String PREF_USERNAME = "username";
    private static final String PREF_USERCAR = "usercar";
    private static final String PREF_PASSWORD = "password";
    
    /**
     * Filled from preferences in onCreate; each is null if nothing has been saved under its key.
     */
    String sender;
    String senderKfz;
    String password;
    
    View.OnClickListener mUsersettingsListener = new View.OnClickListener() {
        public void onClick(View v) {
        	Intent in = new Intent(BoardActivity.this, SignUpActivity.class);
    		startActivity(in);
        }
    };
    
    View.OnClickListener mBackListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };
    
    View.OnClickListener mClearListener = new View.OnClickListener() {
        public void onClick(View v) {
            sentClear();
        }
    };
    
    /**
     * Sends the chat text when the keyboard's enter action arrives. Checking for actionId 0 and a
     * key-up event makes one key press post once, and returning true in every case stops further
     * handling of the event. Spaces are encoded as %20, so user "max" typing "hi there" yields
     * dryvuser=max%20:%20hi%20there.
     */
    private TextView.OnEditorActionListener mWriteListener =  new TextView.OnEditorActionListener() {

        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        	if (actionId == 0 && event.getAction() == KeyEvent.ACTION_UP) {
    			String messagePost = view.getText().toString();                
    			messagePost = Uri.encode(messagePost); 
    			mChat.setText("");
    			DownloadWebPageTask task = new DownloadWebPageTask();
    			task.execute(
    					new String[] { "http://board.example/t1.php?dryvuser="+Uri.encode(username)+"%20:%20"+messagePost });
    		}
                 if (D) Log.i(TAG, "END onEditorAction");
            return true;
        }
       
    };
     
    /**
     * Clears the chat field before posting, so the text is gone while the post is still running in
     * the background.
     */
    View.OnClickListener mViewListener = new View.OnClickListener() {
        public void onClick(View v) {
        	String message = mChat.getText().toString();
        	String messagePost = Uri.encode(message);   
        	mChat.setText("");
        	// "clearit" leert das Board statt eine Nachricht zu senden
        	if(message.equals("clearit"))
			{
        		 sentClear();
			}
        	else
	       	 { 	DownloadWebPageTask task = new DownloadWebPageTask();
	        	 task.execute(
	   					new String[] { "http://board.example/t1.php?dryvuser="+Uri.encode(username)+"%20:%20"+messagePost });
	       	 }
           }
    };
     
    /**
     * Reloads the board through readUrlResult, whose lines each start with a newline, so the
     * editor shows "->" and then a line break before the first line.
     */
    View.OnClickListener mTest1Listener = new View.OnClickListener() {
        public void onClick(View v) {	
          // the board is read off the UI thread
          new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... none) {
            return readUrlResult("http://board.example/t2.php");
            }
            protected void onPostExecute(String oldLine) {
            mEditor.setText("");
            mEditor.append("->" + oldLine);
            }
          }.execute();
          }
        };
        
         public void toastPrint (String message) {
         Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
         toast.show();		 
         }
       
        
        
   /**
    * Calls the clear endpoint and shows its reply. Reply lines are appended to "CLEARED" with no
    * separator, so a one-line reply "ok" shows as "CLEAREDok"; an IOException replaces the whole
    * text with an error string naming the exception.
    */
   public void sentClear() {
	 // the board is cleared off the UI thread
	 new AsyncTask<Void, Void, String>() {
	  protected String doInBackground(Void... none) {
	   String allLines="CLEARED";
       try {
           URL url = new URL("http://board.example/cl.php");
           URLConnection conn = url.openConnection();
           BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));    
           String line;
           while ((line = rd.readLine()) != null) {
               allLines += (line);
           }
           rd.close();
       } catch (IOException ex) {
                  allLines = "now comes Fehlercode ex:" +ex;
              }
       return allLines;
	  }
	  protected void onPostExecute(String allLines) {
   	mEditor.setText(allLines);
	  }
	 }.execute();
   	}
   
   /**
    * Blocking read of a URL into one string, so it must run off the UI thread, as in
    * mTest1Listener. Lines "a" and "b" give "\na\nb", and an empty body gives "". On an
    * IOException it returns "Fehlercode:" plus the exception text instead of throwing.
    */
   public String readUrlResult(String myUrl) {
	   String allLines="";
       try {
           URL url = new URL(myUrl);
           URLConnection conn = url.openConnection();
           BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));    
           String line;
           while ((line = rd.readLine()) != null) {
               allLines += "\n" + (line);
           }
           rd.close();
           return allLines;
       } catch (IOException ex) {
    	   allLines="Fehlercode:" +ex;
              }
return allLines;
   	}
       
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        SharedPreferences pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        sender = pref.getString(PREF_USERNAME, null);
        senderKfz = pref.getString(PREF_USERCAR, null);
        password = pref.getString(PREF_PASSWORD, null);
        
        //# Um dann nach 15 sekunden ein done zu setzen
        new CountDownTimer(15000, 15000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
            	mEditor.append("done!");
            }
        }.start();
        
        setContentView(R.layout.boardactivity);
        mEditor = (EditText) findViewById(R.id.editor);
        // Not focusable, so the board text is display-only and typing goes to mChat.
        mEditor.setFocusable(false);
        mChat=(EditText) findViewById(R.id.chat); 
        mChat.setOnEditorActionListener(mWriteListener);
           
        ((Button) findViewById(R.id.back)).setOnClickListener(mBackListener);
        ((Button) findViewById(R.id.view)).setOnClickListener(mViewListener);
        ((Button) findViewById(R.id.test1)).setOnClickListener(mTest1Listener);
        
        mEditor.setText(getText(R.string.main_label));
        mEditor.setText("DRYVBOARD IS UPDATING");
       
        // Same preference key as sender; this value is the sender prefix in every posted message.
        username = pref.getString(PREF_USERNAME, null);
        
        DownloadWebPageTask2 task2 = new DownloadWebPageTask2();
		task2.execute(
				new String[] { "http://board.example/t2.php"});
    }

    
    
	String username;
	
	
	
	
	/**
	 * Posts one message URL via DryvUtil.webtransfer, ignores the reply and then starts a
	 * DownloadWebPageTask2, so the reload happens only after the post has finished.
	 */
	private class DownloadWebPageTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			
			String response = DryvUtil.webtransfer(urls);
            return response; 
		}
		
		@Override
	    protected void onPostExecute(String result) {
			  DownloadWebPageTask2 task2 = new DownloadWebPageTask2();
			  task2.execute(
						new String[] { "http://board.example/t2.php"});
	   }
	}
    
	/**
	 * Fetches the board through DryvUtil.webtransfer and replaces the editor text with "->"
	 * followed by the reply; used at startup and after every post.
	 */
	private class DownloadWebPageTask2 extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			
			String response = DryvUtil.webtransfer(urls);
            return response;    
		}
		
		@Override
	    protected void onPostExecute(String result) {
			mEditor.setText("");
	        mEditor.setText("->" + result); 
	   }
	}
	
	@Override
    protected void onResume() {
		super.onResume();
    }
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, BACK_ID, 0, R.string.back).setShortcut('0', 'b');
        menu.add(0, USERSET_ID, 0, "USERSETTINGS").setShortcut('1', 'c');
        menu.add(0, DRYVME_ID, 0, "DRYV A MESSAGE").setShortcut('1', 'e');
        menu.add(0, DRYVMAIN_ID, 0, "MAIN").setShortcut('1', 'f');
       
        return true;
    }  
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }
    
    /**
     * Each known item either finishes this activity or starts another one and reports true; any
     * other ID falls through to the framework's handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        Intent in;
     
        switch (item.getItemId()) {
        case BACK_ID:{
            finish();
            break;
        }
        case USERSET_ID:{
        	in = new Intent(this, SignUpActivity.class);
    		startActivity(in);
            break;
        }
        case DRYVME_ID:{
        	in = new Intent(this, KfzSmsActivity.class);
    		startActivity(in);
            break;
        }
        case DRYVMAIN_ID:{
        	in = new Intent(this, DryvMainActivity.class);
    		startActivity(in);
            break;
        }
            default:{
            result = super.onOptionsItemSelected(item);
        }
        }
        return result;
    }
}
