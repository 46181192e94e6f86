/*
 * Runs a messaging screen: the user enters a receiver, which is either a car sign or a user name,
 * and a text, which is sent as HTTP GET requests built from credentials stored in shared
 * preferences. Sent and received messages are appended to a private file, Mfile, and the list view
 * shows that file split on '#'. New messages are fetched by a polling chain: Task1 fires on timer1
 * and starts DownloadWebPageTask, whose onPostExecute appends any result and schedules the next
 * Task1 while timer_active is 1. Lifecycle callbacks start that chain when timer_active is 0, and
 * onPause and onStop cancel it; a broadcast receiver and the send button also trigger one-off
 * reads. Taps on list entries copy a sender into the receiver field or open maps or navigation for
 * GPS entries.
 */
package com.seltaza.dryvi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

public class KfzSmsActivity extends Activity {
    /**
     * Name of the shared preferences file that holds the user name, car sign, password and
     * PREF_DEBUG.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    private static final String PREF_USERNAME = "username";
    private static final String PREF_USERCAR = "usercar";
    private static final String PREF_PASSWORD = "password";
    
    /**
     * Hold "?" until the first GPS fix; onLocationChanged then overwrites them with coordinates
     * cut to five decimals.
     */
    public String myLat="?", myLon="?";
    private ArrayAdapter<String> adapter=null;
    private EditText mPhone;
    private EditText mMessage;
    private EditText mKfzSign;
    /**
     * Time of the last tap on a GPS entry; -1 means no first tap is pending, so the next tap can't
     * count as a double tap.
     */
    private long lastTouchTime = -1;
    String message_str2 ="";
    
    /**
     * Private file that every received and sent message is appended to; each entry starts with
     * '#', which is what the list view splits on.
     */
    final String Mfile = "mtext.txt";
    /**
     * Contact list file with one saved name or car sign per line, appended by the save actions and
     * reset by CLEARDRYVER_ID.
     */
    final String myUserFile = "myuser.txt";
    /**
     * Delay in ms before the next Task1 run. The lifecycle callbacks and the send paths reset it,
     * a poll that finds a message sets it to 10000, and each Task1 run raises it by 4000 while it
     * is below 90000.
     */
    Integer request_rate = 30000; 
    /**
     * 1 while a polling chain is expected to be running. DownloadWebPageTask reschedules only when
     * it is 1, and the lifecycle callbacks schedule a new Task1 only when it is 0, which keeps
     * them from starting a second chain.
     */
    Integer timer_active =0;  
    /**
     * Filled in onCreate from shared preferences: sender and password go into request URLs as
     * credentials, and senderKfz selects the mailbox that is read.
     */
    String sender,senderKfz,receiver,password,debug,lastSender="";
    /**
     * Set to 1 only by the DEBUG menu item; it switches on the toasts shown through toastit and
     * Dprint.
     */
    Integer KfzSmsDebug=0;
    /**
     * Switches on the Tprint toasts; the DEBUG item sets it, and onStart, onRestart and onResume
     * reset it to 0.
     */
    Integer TimerDebug=0;
  
	
  final Integer MAx_MESSAGE_ENTRIES=100;
  ListView lv;
  /**
   * Starts as 100 nulls and is replaced by each split of Mfile. The click listeners index this
   * array, so it has to stay the same array the current adapter was built from.
   */
  String[] entries= new String[MAx_MESSAGE_ENTRIES];
  DryvUtil dryvUtil = new DryvUtil();   
  UrlEnc UrlEnco   = new UrlEnc();   
  /**
   * A cancelled java.util.Timer cannot schedule again, so every cancel in the lifecycle methods is
   * followed by creating a new Timer.
   */
  Timer timer1 = new Timer();
  
    
/**
 * Runs three independent checks on the tapped entry, so one entry can match more than one of them.
 */
private AdapterView.OnItemClickListener mMessageClickListener =
          new AdapterView.OnItemClickListener() {
    public void onItemClick(AdapterView<?> parent, View v, int posi, long i) {
        
   
   // For an ArrayAdapter the item id equals the position, so i indexes the same entries array the
   // adapter shows.
   String entry = entries[(int) i];
   String rKfz,rDryver;
   
   	// An entry with both ">>>" and "<<<" is a received message header; parameters 1 and 2 from
   	// getPara are joined with " /// " and become the receiver.
   	if ( entry.contains(">>>") && entry.contains("<<<")){
   		
   		rKfz    = dryvUtil.getPara(entry,1);
   		rDryver = dryvUtil.getPara(entry,2);
   		String fieldText = rKfz + " /// " + rDryver;
   		mKfzSign.setText(fieldText);
      }
   	
   	// Sent messages are written by the send listener as "# --> |receiver|", so the pipes are
   	// removed first and parameter 2 is put back into the receiver field.
   	if ( entry.contains("-->") && entry.contains("|")){
   		entry = entry.replace("|", "");
   		
   		rKfz    = "" + dryvUtil.getPara(entry,Integer.valueOf(2));
   		mKfzSign.setText(rKfz);
   		}
   	
   	
   	
   	if ( entry.contains("GPS: ") ){
   		// Takes the text after the first "GPS: ", removes the double quotes and reads parameters 1
   		// and 2 as latitude and longitude.
   		String gpsStrRaw = (entry.split("GPS: "))[1].replace("\"", "");
		String rLat    = dryvUtil.getPara(gpsStrRaw,1);
		String rLon = dryvUtil.getPara(gpsStrRaw,2);
   		String gpsStr = rLat +" "+ rLon ;
   		// Example: a tap at t=1000 only stores 1000; a second tap at t=1500 gives 500 < 700, opens
   		// the map and resets the stored time to -1, so a third tap starts a new pair.
   		long thisTime = System.currentTimeMillis();
   		// a second tap within 700 ms opens the position in the map app
   		if (thisTime - lastTouchTime < 700) {
   			lastTouchTime = -1;
   			// A geo URI with zoom 12 and the same coordinates as the query, so the map centres on
   			// the position and marks it.
   			String uriString = "geo:"+rLat+","+rLon+"?z=12&q="+rLat+","+rLon+" ";
   			Intent googleMapIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
   			startActivity(googleMapIntent2);
   			}
   		else {
   			lastTouchTime = thisTime;
   			}   		
   	 }
   	
    }
};

/**
 * A long press on a GPS entry starts turn-by-turn navigation through a google.navigation URI and
 * shows the raw and parsed coordinates as toasts along the way.
 */
private AdapterView.OnItemLongClickListener mMessageLongClickListener =
    new AdapterView.OnItemLongClickListener() {
  public boolean onItemLongClick(AdapterView<?> parent, View v, int posi, long i) {
      String entry = entries[(int) i];
      if ( entry.contains("GPS: ") ){
      	toast("STARTING NAVI");
  		String gpsStrRaw = (entry.split("GPS: "))[1].replace("\"", "");
  		toast(gpsStrRaw);
  		
  		String rLat    = dryvUtil.getPara(gpsStrRaw,1);
  		String rLon = dryvUtil.getPara(gpsStrRaw,2);
 
  		String gpsStr = rLat +" "+ rLon ;
  		toast(gpsStr);
  		
  		String naviString="google.navigation:q="+rLat+","+rLon;
    	
  		toast(naviString);
  		
  		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(naviString));
		startActivity(intent);
  		
    	}
   // Returns true for every entry, GPS or not, so the long press is consumed and no click follows
   // it.
   return true;
  
  }
   
}; 
  
  
  /**
   * A short press only rewrites the receiver field with string2carsign applied to the typed text
   * and tells the user that a long press places the call.
   */
  OnClickListener mPhoneCallListener = new OnClickListener() {
    public void onClick(View v) {
    	String dryvReceiver = mKfzSign.getText().toString();
        String tempsender = dryvReceiver;
        dryvUtil.string2carsign2(dryvReceiver);
        String feld = dryvUtil.string2carsign(tempsender);
   		mKfzSign.setText(feld);
   		toastl("TELEFONTASTE LANGE DRÜCKEN UM ANZURUFEN ");
    	}
   		};
  
  
  OnClickListener mUserlistListener = new OnClickListener() {
    public void onClick(View v) {
 	   	load_file(myUserFile);
    	// load_file's result isn't used; the button just opens the Friends screen.
    	startActivity(new Intent(KfzSmsActivity.this, Friends.class));
    		}
    	};
  
    	
  /**
   * Resets both input fields to placeholder texts and stores the help text in the static
   * DryvHelp.HelpString before starting the help screen.
   */
  OnClickListener mKfzSmsHelpListener = new OnClickListener() {
    public void onClick(View v) {
    	load_file(myUserFile);
    
      	mKfzSign.setText("KFZ oder User");
		mMessage.setText("deine Nachricht");
      	
    		DryvHelp.HelpString =
        	">> Dryv Kontakt-Button oben links: << : \n"+
    	    "Kurz Drücken -> gespeicherte Dryver werden angezeigt\n"+
    		"Lange Drücken -> angezeigter Dryver im Feld wird in Kontakt -Liste übernommen \n\n"+
        	">> Eingabefeld oben << : \n"+
    		"Hier gibts du das Kennzeichen ein mit Leerzeichen oder mit Bindestrich,z.B  'XX-YY-123' oder 'XX YY 123' , es geht auch 'xx-yy-123' oder 'xx yy 123'\n\n"+    		
    		">> NACHRICHTEN LISTE << :\n"+    		
    		"KURZ DRÜCKEN -> ABSENDER WIRD IN EMPFÄNGERFELD ÜBERNOMMEN\n"+
    		"GPS IN NACHRICHT->LANGE DRÜCKEN -> NAVI STARTET\n"+
    		"GPS IN NACHRICHT-> 2 MAL KURZ DRÜCKEN -> GOOGLE MAPS\n"+
 		
    		">> Telefontast oben rechts << :\n"+
    		"Wenn du die Telefontaste LANGE drückst kannst du das angezeigte Kennzeichen/Dryvernamen anrufen der oben im Feld steht, wenn das Kennzeichen bei dryv registriert ist\n"+
    		"Es ist extra so eingerichtet, dass man lange drücken muss, damit nicht aus Versehen ein Anruf getätigt wird\n\n"+
    		
    		">> Eingabefeld unten << : \n"+
    		"-> Nachrichtentext eingeben\n\n"+
    		
    		">> SENDE/UPDATE-TASTE unten rechts << :"+
    		"Wenn du die Sendetaste drückst, wird deine Nachricht gesendet\n "+
    		"Wenn keine Nachricht im Feld unten ist, wird nur auf dem Server nachgeschaut ob eine Nachricht für dich da ist und diese heruntergeladen.\n "+
    		"So kannst du durch Drücken der Sendetaste schauen ob schon eine Nachricht da ist, normalerweise geschieht dieses jedoch automatisch solange du in diesem Fenster bist, so dass du die Taste nicht drücken musst\n";
    	
    	
    	startActivity(new Intent(KfzSmsActivity.this, DryvHelp.class));
    		
        	}
    	};
    	
   OnClickListener mKfzSmsTexteListener = new OnClickListener() {
		    public void onClick(View v) {
		    	  // The receiver field is stored as the current dryver in DryvUtil before SmsTexte
		    	  // is opened; onCreate puts it back into the field unless it is "?".
		    	  DryvUtil.setCurrDryver(mKfzSign.getText().toString());
		          startActivity(new Intent(KfzSmsActivity.this,SmsTexte.class));
			   		}
			    	};    	
    
				    	
  /**
   * An if/else chain on the message and receiver: an empty message only refreshes, "qay" with
   * "qwe" opens the test screens, "server" with "debug" or "nodebug" stores PREF_DEBUG, receiver
   * "debug" with message "unreg" unregisters GCM, and an empty receiver only shows a toast. Any
   * other input is sent. The keyword checks come before the empty-receiver check, so their texts
   * are never sent as messages.
   */
  OnClickListener mSendSmsListener = new OnClickListener() {
 	    public void onClick(View v) {
		    	String message_str = mMessage.getText().toString();
		    	String dryvReceiver = mKfzSign.getText().toString(); 
		    	      	 
		   	    
		    	if (message_str.equals("")) {
		    		// update the list of messages
		    		request_rate=20000;
		    		load_file(Mfile);
		    		DownloadWebPageTasknoTimer task = new DownloadWebPageTasknoTimer();
		   			task.execute(DryvUtil.DRYVSERVER+"/kfzsms_read_clear.php?carsign="+senderKfz);
   				        }
		    	
		    	else if (message_str.equals("qay")) {
		    		//LISTE + TESTFENSTER
		    		if (dryvReceiver.equals("qwe")) {
		    		
	    			toastit("TESTACCESS AKTIVATED");
	    			startActivity(new Intent(KfzSmsActivity.this, Friends.class));
	    			Intent in4 = new Intent(KfzSmsActivity.this,DryvTestActivity.class);
	    			startActivity(in4);
		    		}
			    }    
			   
		    	else if (message_str.equals("server")) {
			         
			    	if (dryvReceiver.equals("debug")) {
			       	 
				    	// commit writes synchronously; the stored value is read into debug on the
				    	// next onCreate.
				    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				            SharedPreferences.Editor editor = settings.edit();
				            editor.putString("PREF_DEBUG", "server");
				            editor.commit();
				            toast(message_str+" "+dryvReceiver);
				        	
				    	}
			    	
			    	if (dryvReceiver.equals("nodebug")) {
			       	 
				       	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				                SharedPreferences.Editor editor = settings.edit();
				                editor.putString("PREF_DEBUG", "nodebug");
				                editor.commit();
				                toast(message_str+" "+dryvReceiver);
				       	
				       	}
			       	}   
			    	else if (dryvReceiver.equals("debug")) {
		    		
		    		if (message_str.equals("unreg")) {
		    			toast("unreg gcm");
		    			GCMRegistrar.unregister(getApplicationContext());
		    			
		    		}
			    }  
		  
               else if (dryvReceiver.equals("")) {
 
	    			toastit("NOTHING SENDED BECAUSE NO KFZ-SIGN ENTERED");
		    		
		    	}
		    	
	    	   else {  String feld = dryvReceiver;
				   	
				   	// A shorter delay for the next Task1 run after sending.
				   	request_rate=10000;
				   	
				   	message_str2 = UrlEnco.encodeURI(message_str);
				   	// Form encoding is what goes into both URLs; for example "bin da" becomes
				   	// "bin+da".
				   	message_str2 = URLEncoder.encode(message_str);
				   	String url_text;
				   	String url_text2;
				   	
				   	// a '-' or a blank means a car sign, otherwise a user name
				   	if (feld.contains("-") || (feld.contains(" ")) ){
				   		toastit(" '-' also kfz ");
						// The URLs use the string2carsign2 form of the receiver, while the field
						// is set back to the text as typed.
						String kfzReceiver = dryvUtil.string2carsign2(dryvReceiver);
				   		
				   		mKfzSign.setText(feld);
				
				   		
						// url_text stores the message on the message server using the stored
						// credentials; url_text2 asks the GCM server to notify the receiver's car
						// sign.
						url_text = DryvUtil.DRYVSERVER+"/kfzsms_send_to_kfz.php?username="
								+Uri.encode(sender)+"&password="+Uri.encode(password)+"&senderkfz="+Uri.encode(senderKfz)
								+"&kfzreceiver="+Uri.encode(kfzReceiver)
								+ "&message=" + message_str2;
						
						url_text2 = DryvUtil.GCMSERVER + "/send-kfz.php/?sender="
								+Uri.encode(sender)
								+ "&carsign=" + Uri.encode(kfzReceiver)
								+ "&message=" + message_str2;
						
						
					}
					else {
		
						toastit("keina '-' also username ");
				   		// Only the field is lowercased; both URLs carry dryvReceiver exactly as
				   		// typed.
				   		mKfzSign.setText(feld.toLowerCase());
				   		
						url_text = DryvUtil.DRYVSERVER+"/kfzsms_send_to_user.php?username="+Uri.encode(sender)
								+"&password="+Uri.encode(password)+"&senderkfz="
								+Uri.encode(senderKfz)+"&dryver="+Uri.encode(dryvReceiver)
								+"&message=" + message_str2;
						
						
						url_text2 = DryvUtil.GCMSERVER + "/send-e.php/?sender="
								+Uri.encode(sender)
								+ "&username=" + Uri.encode(dryvReceiver)
								+ "&message=" + message_str2;
					}
					       
					toastit(message_str2);
					// The server's reply is handled by DownloadWebPageTasknoTimer, which appends
					// it to Mfile and rebuilds the list if it is at least 5 characters long.
					DownloadWebPageTasknoTimer task2 = new DownloadWebPageTasknoTimer();
					     task2.execute(url_text);
					     
					// append the sent message to Mfile
					String sendMessageFileDump =  "# --> |"+dryvReceiver + "|  \n - " +  mMessage.getText().toString() + " -\n";
					save2file(Mfile,sendMessageFileDump);
					
					// clear the message box
					mMessage.setText("");
					// Clears the saved draft so onCreate does not restore a message that has
					// already been sent.
					DryvUtil.setCurrText("");
				  	
						 String AllMString = load_file(Mfile);

				    	// A limit of -1 keeps trailing empty strings; for example "x#y#" splits
				    	// into "x", "y" and "".
				    	entries = AllMString.split("#",-1);
						adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.smsrowlayout, R.id.smstextrow, entries);
						
						lv.setAdapter(adapter);
						// Scrolls to the last entry, which is the newest one because the file is
						// only appended to.
						lv.setSelection(adapter.getCount() - 1);



						// The notification request runs as a separate task, and its reply is shown
						// as a "SEND->" toast.
						gcmSend gcmTask = new gcmSend();
						gcmTask.execute(url_text2);

					
				   }
	    		// Runs after every branch, so even a keyword or refresh press keeps the lifecycle
	    		// callbacks from scheduling a second Task1 until onPause, onStop or DRYVER_ID set
	    		// this back to 0.
	    		timer_active=1;
		    }
	    };  
  
  
		    // gcm
	    private final BroadcastReceiver mHandleMessageReceiver =
	            new BroadcastReceiver() {
	        // Registered in onCreate for the DISPLAY_MESSAGE action. It shows the pushed text and
	        // then reads the whole mailbox once, so the list is filled from the server rather than
	        // from the broadcast, with a wake lock held around the work.
	        @Override
	        public void onReceive(Context context, Intent intent) {
	        	String newMessage;
	            newMessage = intent.getExtras().getString("message");
	            // Waking up mobile if it is sleeping
	            WakeLocker.acquire(getApplicationContext());
	             
	            // Showing received message
	            toast("New Message: " + newMessage);
	            String url_text=DryvUtil.DRYVSERVER+"/kfzsms_read_clear.php?carsign="+senderKfz;
	           
	            DownloadWebPageTasknoTimer task2 = new DownloadWebPageTasknoTimer();
			     task2.execute(url_text);

	            // Releasing wake lock
	            WakeLocker.release();
	        }
	    };
       
  
	    // menus
	static final private int CLEAR_ID = Menu.FIRST + 2;
	static final private int CLEARDRYVER_ID = Menu.FIRST + 4;
  
    /**
     * The five ids are distinct Menu.FIRST offsets from 0 to 4 and are matched in
     * onOptionsItemSelected.
     */
    static final private int DRYVER_ID = Menu.FIRST ;
    static final private int SAVE_ID = Menu.FIRST + 1;
    static final private int DEBUG_ID = Menu.FIRST + 3;
  
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        
       {
    	    
    		// Every item is added with order 0.
    		menu.add(0, SAVE_ID, 0, "aktuellen Dryver speichern").setShortcut('0', 'b');
    		menu.add(0, DRYVER_ID, 0, "Dryver suchen").setShortcut('0', 'b');
    		menu.add(0, CLEAR_ID, 0, "Nachrichten löschen").setShortcut('1', 'c');
    		menu.add(0, CLEARDRYVER_ID, 0, "DRYV Kontakte löschen").setShortcut('1', 'c');
    		
    		menu.add(0, DEBUG_ID, 0, "DEBUG").setShortcut('2', 'd');
    		
       }
        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
               
            // Appends the receiver field as one line to the contact file; the loaded message file
            // and getSender's result are not used here.
            case SAVE_ID: {
            	
           	 String result2 = load_file(Mfile);
             getSender( result2);
            
             String a;
             a = mKfzSign.getText().toString();
            
             save2file(myUserFile, "" + a + "\n");
             load_file(myUserFile);
           
         	return true;
            }
      
            case DRYVER_ID: {
            	
            	load_file(myUserFile);
            	
        		// purge only drops cancelled tasks. Setting timer_active to 0 makes the running
        		// chain stop at its next DownloadWebPageTask result and lets onRestart or onResume
        		// start a fresh one after DryverSuche closes.
        		timer1.purge();
        		timer_active=0;
        		Intent in5 = new Intent(KfzSmsActivity.this,DryverSuche.class);
        		
        		startActivity(in5);
            		
                return true;
               }
            
            case CLEAR_ID: {
           	 // clear_file leaves a single newline, so the reload gives one entry, "\n", and the
           	 // list shows one blank row.
           	 clear_file(Mfile);
           	 String AllMString = load_file(Mfile);
 			
       		 entries = AllMString.split("#",-1);
				
			 adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.smsrowlayout, R.id.smstextrow, entries);
			 lv.setAdapter(adapter);
			
			 lv.setSelection(adapter.getCount() - 1);


			 return true;
           }
           
            
            case CLEARDRYVER_ID: {
           	 // The contact file is left holding one newline, so earlier names are gone.
           	 clear_file(myUserFile);
           	 
              return true;
           }
            
                                
            case DEBUG_ID: {
                new Intent(KfzSmsActivity.this,KfzSmsActivity.class);
                
                // Turns on both debug toast flags and shortens the delay; the next Task1 run
                // raises 5000 to 9000 before polling.
                TimerDebug=1;    
                
                KfzSmsDebug=1;
                
                request_rate=5000;

                return true;
            
            }
           
                       default:
                return super.onOptionsItemSelected(item);
        }
    
    }

	
	/**
	 * Builds the screen and then reads credentials, starts the first mailbox read and fills the
	 * list. The read's onPostExecute runs on the main thread after onCreate returns, so lv is
	 * already assigned when it is used even though it is set after the task starts.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.kfzsmsactivity);
		    
		  mMessage = (EditText) findViewById(R.id.message);
		    
		  mKfzSign = (EditText) findViewById(R.id.kfzsign);
		  
		 // Set up click listeners for all the buttons
		  mlocListener = new MyLocationListener();
		  // mlocListener is created just before this, and onPause and onStop use it to remove
		  // location updates.
		  ImageButton mSendSmsButton  = (ImageButton) findViewById(R.id.sendsms);
		  mSendSmsButton.setOnClickListener(mSendSmsListener);
		  ImageButton mUserlistButton = (ImageButton) findViewById(R.id.userlist);
		  mUserlistButton.setOnClickListener(mUserlistListener);
		  Button mKfzSmsHelpButton = (Button) findViewById(R.id.help);
		  mKfzSmsHelpButton.setOnClickListener(mKfzSmsHelpListener);
		  Button mKfzSmsTexteButton = (Button) findViewById(R.id.texte);
		  mKfzSmsTexteButton.setOnClickListener(mKfzSmsTexteListener);
		  
		    // Only a warning; setup goes on with no network, and the requests below then run
		    // anyway.
		    if (!dryvUtil.Network()) {
		    	
		    	toast("NETWORK OFF");
		    	
		    	}
		    
		    // gcm
		    registerReceiver(mHandleMessageReceiver,new IntentFilter("com.seltaza.dryvchat.DISPLAY_MESSAGE"));
		   
		    // A long press appends the receiver field to the contact file; returning true stops
		    // the short-press action from also running.
		    mUserlistButton.setOnLongClickListener(new OnLongClickListener() {
		        public boolean onLongClick(View v) {
		        	    toast("DRYVER WIRD GESPEICHERT");
		           
		           // add the shown dryver to the contact list
		           String a = mKfzSign.getText().toString();
			       
		           save2file(myUserFile, "" + a + "\n");
		           
		        return true;
		        }});
		    
		    mKfzSign.setOnLongClickListener(new OnLongClickListener() {
		        public boolean onLongClick(View v) {
		        	    toast("DRYVER WIRD GESPEICHERT");
		           
		           String a = mKfzSign.getText().toString();
			       
		           save2file(myUserFile, "" + a + "\n");
		           
		        return true;
		        }});  
		    
		    
		    ImageButton mPhoneCallButton = (ImageButton) findViewById(R.id.testview);
		    mPhoneCallButton.setOnClickListener(mPhoneCallListener);
		    // A long press normalises the receiver and asks the server for that car sign's phone
		    // number; DownloadPhoneNumber dials only numbers that is_german_mobile accepts.
		    mPhoneCallButton.setOnLongClickListener(new OnLongClickListener() {
		        public boolean onLongClick(View v) {
		        	
		        	String dryvReceiver = mKfzSign.getText().toString(); 
		        	  
		      			String tempsender = dryvReceiver;
	        			// The URL gets the string2carsign2 form, while the field shows the
	        			// string2carsign form.
	        			dryvReceiver = dryvUtil.string2carsign2(dryvReceiver);   
	        			String feld = dryvUtil.string2carsign(tempsender);
	    		    	mKfzSign.setText(feld);
	        			
	 		    		toast("TELEFON WIRD GESUCHT");
	    		    
	    		    	String url_text = DryvUtil.DRYVSERVER+"/get_phone_if_allowed.php?username="+Uri.encode(sender)
						+"&password="+Uri.encode(password)+"&carsign="+Uri.encode(dryvReceiver);
	    		    	DownloadPhoneNumber task3 = new DownloadPhoneNumber();
						task3.execute(url_text);
		           
		        return true;
		        }});
		    
		    
		    // Missing keys give "", so an unconfigured user sends empty credentials and polls with
		    // an empty car sign.
		    SharedPreferences pref = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
		    
		    sender     = pref.getString(PREF_USERNAME, "");
		    senderKfz  = pref.getString(PREF_USERCAR, "");
		    password   = pref.getString(PREF_PASSWORD, "");
		    // Stays null unless the "server" keyword has stored a value.
		    debug      = pref.getString("PREF_DEBUG", null);
		    
		    
		    String result = load_file(Mfile);
		    
		   	DownloadWebPageTasknoTimer task = new DownloadWebPageTasknoTimer();
		   	// senderKfz has to be read from preferences before this URL is built, because it
		   	// selects the mailbox.
		   	task.execute(DryvUtil.DRYVSERVER+"/kfzsms_read_clear.php?carsign="+senderKfz);
		   	
		   // without a current dryver the last sender from the message file is shown
		   if (DryvUtil.getCurrDryver().equals("?")) {
			   	
			mKfzSign.setText(getSender(result));
			     
			} else {
		    		// A dryver set by another screen takes precedence over the last sender found
		    		// in the message file.
		    		mKfzSign.setText(DryvUtil.getCurrDryver());
		    	      	 
		    	}
			
			
			  // Restores a draft saved through DryvUtil and clears it, so the draft is restored
			  // only once.
			  mMessage.setText(DryvUtil.getCurrText());
			 
			  DryvUtil.setCurrText("");
		    // LV = ListView für Nachrichtenliste
		    String myUserAll = load_file(Mfile);
	
			entries = myUserAll.split("#",-1);
			 adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.smsrowlayout, R.id.smstextrow, entries);
			
    		 lv = (ListView) findViewById(R.id.smslist2);
			lv.setAdapter(adapter);
			lv.setSelection(adapter.getCount() - 1);
			// Both listeners index entries by the item id, which matches because this adapter was
			// built from the same array.
			lv.setOnItemClickListener(mMessageClickListener);
			lv.setOnItemLongClickListener(mMessageLongClickListener);
   
}
	
	/**
	 * On first launch onStart schedules the chain and sets timer_active to 1, so the following
	 * onResume does not schedule a second Task1.
	 */
	@Override
	public void onStart() {
		 super.onStart();
		 request_rate=20000;
		 TimerDebug=0;
		 toastit("onStart");
		
		 if (timer_active==0) {
	    	 toastit("onStart->timerstart");
	    	 timer1.schedule(new Task1(), request_rate);
	     }
		 timer_active=1;   	
		 
		 }
	
	@Override
	protected void onRestart() {
		 super.onRestart();
		 // After onStop the order is onRestart, onStart, onResume: onRestart schedules Task1 with
		 // a delay of 5000, and onStart then sets the rate to 20000 without scheduling, so Task1
		 // raises it to 24000 on its first run.
		 request_rate=5000;
		 TimerDebug=0;
		 toastit("onReStart");
		
		 if (timer_active==0) {
	    	 toastit("onRestart->timerstart");
	    	 timer1.schedule(new Task1(), request_rate);
	     }
		 timer_active=1;   	
		 
		 }
	
	@Override
    public void onResume()
    {  
		 super.onResume();
		 // After onPause alone, timer_active is 0, so this schedules a fresh Task1 on the new
		 // Timer.
		 request_rate=20000;
		 TimerDebug=0;
		 toastit("onResume");
	     if (timer_active==0) {
	    	 toastit("onResume->timerstart");
	    	 timer1.schedule(new Task1(), request_rate);
	     }
	     timer_active=1;
	     
    }
	
	
	@Override
    protected void onPause()
    {
		// mlocManager is fetched here because it is otherwise set only in onClickGetLocation.
		mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);  
        mlocManager.removeUpdates(mlocListener);
        super.onPause();
		// Cancelling drops the pending Task1; a poll already in flight does not reschedule,
		// because timer_active is 0 by the time its onPostExecute runs on the main thread.
		timer1.cancel();
		timer1 = new Timer();
		toastit("onPause");
		timer_active=0;
	}
	
	@Override
    protected void onStop()
    {
		// Repeats the onPause steps, which run first in every pause-then-stop sequence.
		mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);  
        mlocManager.removeUpdates(mlocListener);
        super.onStop();
		timer1.cancel();
		timer1 = new Timer();
		toastit("onStop");
		timer_active=0;
	}
	
	
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	timer1.cancel();
    	timer_active=0;
    	// Pairs with the registerReceiver call in onCreate.
    	unregisterReceiver(mHandleMessageReceiver);
    	toastit("onDestroy");
       }
     
  // GPS
  LocationManager mlocManager;
  LocationListener mlocListener;
  
  public void onClickGetLocation(View view) {
	  String s="GPS:  " + DryvUtil.myLat +" " + DryvUtil.myLon ;
	  my.toast("POSITION WIRD GESUCHT");
  	mlocManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE); 
  	     // Asks for GPS updates with no minimum time or distance; the listener removes itself
  	     // after the first fix, so each call yields one reading.
  	     mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,0, mlocListener); 
  	 }
  
  
  /**
   * Turns one GPS fix into truncated coordinate strings and appends them to the message text.
   */
  public class MyLocationListener implements LocationListener
  {
	
  	public void onLocationChanged(Location loc)
  	{
  		
  		myLat = "" + loc.getLatitude();
          myLon = "" + loc.getLongitude();
          
          // keep at most five decimals
          myLat = myLat.substring(0, Math.min(myLat.length(), myLat.indexOf(".") + 6));
          // Example: "48.1371234" has its '.' at index 2, so it is cut to length 8, which gives
          // "48.13712"; a short value like "48.1" is kept whole because of Math.min.
          myLon = myLon.substring(0, Math.min(myLon.length(), myLon.indexOf(".") + 6));
          // Removing the updates here makes each onClickGetLocation call produce one fix.
          mlocManager.removeUpdates(mlocListener);
          // The static copies are what onClickGetLocation reads for its string.
          DryvUtil.myLat=myLat ;
          DryvUtil.myLon=myLon ;
          String s="GPS:  " + myLat +" " + myLon ;
          toast(s);
          
          // Puts the position text on a new line when the message box already has text.
          if (!(mMessage.getText().toString().equals("")))
          	{
        	  	mMessage.append("\n");
        	  	}
          mMessage.append("Ich bin hier...\n "+ s);
         
   }

	@Override
	public void onProviderDisabled(String provider) {
		my.toast("Gps Disabled");
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		my.toast("Gps Enabled");
		
	}

	/**
	 * Status changes are ignored.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
  
  	}
    
   // END GPS
  
  public String getSender(String Mstring){
	  
	  // Scans the text line by line and returns the third space-separated token of the last line
	  // that has both ">>>" and "<<<", or "" when no line matches.
	  String phrase,sender = "";
	  Scanner FileStringScanner=new Scanner(Mstring);
	    Integer maxLines = 10;
		 FileStringScanner.useDelimiter("\n");
		
		String[] ss  = new String[maxLines+1];
		
		while(FileStringScanner.hasNext()){
			 phrase = FileStringScanner.next();
			 // Repeated replacing shrinks any run of blanks to one, so split(" ") finds no empty
			 // tokens in the middle of a line.
			 while(phrase.contains("  ")){
				    phrase = phrase.replace("  ", " ");
			  }
			 if ((phrase.contains(">>>") && phrase.contains("<<<"))) {
					// Example: ">>> XX-YY-1 anna <<<" gives "anna", but " >>> XX-YY-1 anna <<<",
					// with a leading blank, gives "XX-YY-1", because the split yields an empty
					// first token.
					sender = phrase.split(" ")[2] ;
			  }
			
	  }
		return sender;  
  }
	
	
	/**
	 * ACTION_CALL dials immediately instead of only opening the dialer; if no activity handles it,
	 * the failure is logged and nothing else happens.
	 */
	private void callphone(String phoneNumber) {    
		
		try {
	    Intent callIntent = new Intent(Intent.ACTION_CALL);
	    callIntent.setData(Uri.parse("tel:" + phoneNumber));  
	    startActivity(callIntent);
	} catch (ActivityNotFoundException e) {
	    Log.e("dyv mobile dialing", "Call failed", e);
	}
}

    
	  public void Dprint(String text){
	    	// Shows the toast only after the DEBUG menu item has set KfzSmsDebug.
	    	if (KfzSmsDebug==1) {
	    		Toast.makeText(getApplicationContext(),text, Toast.LENGTH_SHORT).show();
	    	}
	    }

	  public void Tprint(String text){
	    	// Shows the toast only while TimerDebug is 1.
	    	if (TimerDebug==1) {
	    		Toast.makeText(getApplicationContext(),text, Toast.LENGTH_SHORT).show();
	    	}
	    }
	  public void toastit(String text){
	    	// Gated the same way as Dprint.
	    	if (KfzSmsDebug==1) {
	    		Toast.makeText(getApplicationContext(),text, Toast.LENGTH_SHORT).show();
	    	}
	    }
	  public void toast(String text){
	    		// Shows the toast unconditionally, unlike toastit.
	    		Toast.makeText(getApplicationContext(),text, Toast.LENGTH_SHORT).show();
	    }
	  public void toastl(String text){
  		Toast.makeText(getApplicationContext(),text, Toast.LENGTH_LONG).show();
	    }
	

  /**
   * Reads the whole private file and rejoins its lines with the system line separator, so the last
   * line always ends in a separator: "a\nb" comes back as "a\nb\n". On any exception, such as a
   * file not created yet, it returns "".
   */
  public String load_file (String filename) {
  	  
  	  BufferedReader reader = null;
  	 String content="";
  	    String line = null;
  	    String ls = System.getProperty("line.separator");
  	  
  	  
  	  try {
  		  reader = new BufferedReader(
  				  new InputStreamReader(openFileInput(filename))    	        );

  			// Read the entire file
  			StringBuffer stringBuffer = new StringBuffer();
  			
  			    while((line = reader.readLine()) != null) {
  			        stringBuffer.append(line + ls);
  			    }
  				

  			// Make a String out of the StringBuffer we just built and return it
  			content = stringBuffer.toString();
  		} catch (Exception e) {
  			e.printStackTrace();
  		} finally {
  			
  			if (reader != null) {
  				try {
  					reader.close();
  				} catch (IOException ioe) {
  					ioe.printStackTrace();
  				}
  			}
  			
  	  }
  	return content;
  		  
    }
    
   
   	  public void save2file(String filename,String text){
  		   
  		  // MODE_APPEND creates the file if it is missing and adds to the end; write errors are
  		  // only printed, so callers go on as if the write succeeded.
  		  try (OutputStreamWriter out = new  OutputStreamWriter(openFileOutput(filename,MODE_APPEND))) {
  	            out.write(text);
  	            out.flush();
  	            
  	    		} catch (IOException e) { e.printStackTrace(); }
  		  
  	  }
   	  
     	  public void clear_file(String filename){
    		  //clears the file
    		  try (OutputStreamWriter out = new  OutputStreamWriter(openFileOutput(filename, MODE_PRIVATE))) {
    	            out.write("\n");
    	            out.flush();
    	      	} catch (IOException e) { e.printStackTrace(); }
    		  
    		  }	  
     	  

	  // webtransfer
	     
	  private class DownloadPhoneNumber extends AsyncTask<String, Void, String> {
	      @Override  
	    	protected String doInBackground(String... urls) {
	    	  String phoneNumberStr="";
	    	// Runs off the main thread; the server's reply is taken as the phone number.
	    	phoneNumberStr = DryvUtil.webtransfer(urls);
	        return phoneNumberStr; 
	    }  
	    // onPostExecute displays the results of the AsyncTask.   
	    @Override  
	    protected void onPostExecute(String phoneNr) {  
	    	// The reply is shown first, and a call is placed only if is_german_mobile accepts it.
	    	toast(phoneNr);
	    	if (dryvUtil.is_german_mobile(phoneNr)){
	    		callphone(phoneNr);
	    	}
	    	else {
	    		toast("Kein Anruf möglich");
	    		
	    		}
	    	
	    }
	    }
	   			  
	  
   	  /**
   	   * The polling task: its network call runs off the main thread, and onPostExecute on the main
   	   * thread stores new messages and continues the chain.
   	   */
   	  private class DownloadWebPageTask extends AsyncTask<String, Void, String> {
        @Override  
      	protected String doInBackground(String... urls) {
      	  
      	  String response = "";
      	  response=DryvUtil.webtransfer_l(urls);
          return response; 
      	
      }
      // onPostExecute displays the results of the AsyncTask.   
      @Override  
      protected void onPostExecute(String result) {  
    	  
    	// A reply shorter than 10 characters counts as an empty mailbox; anything longer is
    	// appended, lowers the delay to 10000, plays the notification sound and rebuilds the list.
    	if (result.length() < 10) {
    		  Tprint("nomsg " + request_rate.toString());
          	
          	} 
    	
    	else {
    		
    		save2file(Mfile,  result);
    		request_rate = 10000;
    		toastit(""+request_rate);
    		try {
    		    // Any failure while playing the sound is swallowed, so the list is still
    		    // refreshed.
    		    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    		    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
    		    r.play();
    		}
    		catch (Exception e) {}
	    		
	    		String AllMString = load_file(Mfile);
			   	      			
	    		entries = AllMString.split("#",-1);
	    		adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.smsrowlayout, R.id.smstextrow, entries);
	    		
	    		lv.setAdapter(adapter);
	    		lv.setSelection(adapter.getCount() - 1);
	    				
	    	}
    	
    	
    	// The chain goes on only while timer_active is 1. Without new messages the delays grow:
    	// from 10000 they go 14000, 18000 … 90000 and then stay; from 20000 they go 24000 … 88000,
    	// 92000.
    	if (timer_active==1) {
    		timer1.schedule(new Task1(), request_rate);
    		}

    }
    }
   	  
   	  
   	/**
   	 * One-off read used by the send button, the broadcast receiver and onCreate: it takes replies
   	 * of 5 or more characters, plays no sound and does not reschedule.
   	 */
   	private class DownloadWebPageTasknoTimer extends AsyncTask<String, Void, String> {
        @Override  
      	protected String doInBackground(String... urls) {
      	  
      	  String response = "";
      	  response=DryvUtil.webtransfer_l(urls);
          return response; 
      	
      }
      // onPostExecute displays the results of the AsyncTask.   
      @Override  
      protected void onPostExecute(String result) {  
    	  
    	if (result.length() < 5) {
    		  toastit("NONEWMESSAGE");
          	
          	} 
    	
    	else {
    		
    		save2file(Mfile,  result);
    		
    		String AllMString = load_file(Mfile);
    		
    		entries = AllMString.split("#",-1);
    		
    		adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.smsrowlayout, R.id.smstextrow, entries);
    		
    		lv.setAdapter(adapter);
    		lv.setSelection(adapter.getCount() - 1);
	    		
    	 }

    }
    }
   	  
   	  
   /**
    * Runs on timer1's thread; each run lengthens the delay and starts one mailbox read, whose
    * result decides whether another Task1 is scheduled.
    */
   class Task1 extends java.util.TimerTask {

		  public void run() {
			  // poll less often each round, up to 90 s
			  if (request_rate<90000) {
				  request_rate = request_rate + 4000;
			  }
			  
			  DownloadWebPageTask task = new DownloadWebPageTask();
			  task.execute(DryvUtil.DRYVSERVER+"/kfzsms_read_clear.php?carsign="+senderKfz);
			  
			  DryvUtil.webAnswer="a";
	        
			 }
    	
    }
   
   
   /**
    * Sends the GCM notification request and shows the reply prefixed with "SEND->".
    */
   private class gcmSend extends AsyncTask<String, Void, String> {
       @Override
         protected String doInBackground(String... urls) {

         String response = "";

           response= DryvUtil.webtransfer_l(urls);
           return response;

       }
       // onPostExecute displays the results of the AsyncTask.
       @Override
       protected void onPostExecute(String result) {
           toast("SEND->"+result);

       }
   }

   }
