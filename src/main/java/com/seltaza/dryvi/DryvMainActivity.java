/*
 * Main screen of the app. On creation it reads the saved login data from shared preferences and
 * picks the server base addresses. It can start GPS updates, greets the user in a read-only text
 * box, and, when the network is up and a user is stored, starts polling the server for messages.
 * Polling is a chain: TimerLoad fetches in the background, and its onPostExecute schedules Task3
 * on timer3 after slow_update milliseconds. Task3 then lengthens the delay and starts the next
 * TimerLoad. The shared timer3_active flag decides whether the chain goes on; leaving for another
 * screen clears it, and onRestart starts a new chain when it is 0. Pushed GCM messages reach the
 * screen through a broadcast receiver.
 */
package com.seltaza.dryvi;

import android.app.Activity;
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Timer;
import java.util.TimerTask;

public class DryvMainActivity extends Activity {
	
	DryvUtil Util = new DryvUtil();
	
	private final static boolean D = true ;
	private static final String TAG = "BoardActivity"  ;

	  String gcmstring, password, emailbox;
	  /**
	   * Overwritten in onCreate; after the second read, the value "XXX" is what marks that no user
	   * is registered.
	   */
	  String dryvuser = "???";
	  String debug = "there is nothing in it" ;
	  String senderKfz ;
	  String edShow = "na das ist aber eine feine Sache";
  private EditText mEditor1, mChat1;
  String username;
   
  
  private static final int DRYVCALL_ID = Menu.FIRST + 1;
  private static final int DRYVME_ID = Menu.FIRST + 3;
  private static final int DRYVYOU_ID= Menu.FIRST + 4;
  private static final int DRYVMSG_ID = Menu.FIRST + 5;
  private static final int DRYVTALK_ID = Menu.FIRST + 6;
  private static final int DRYVBOARD_ID = Menu.FIRST + 7;
  private static final int DRYVTEST_ID= Menu.FIRST + 8;
  private static final int USERSET_ID = Menu.FIRST + 2;
  private static final int SMSVIEW_ID = Menu.FIRST + 9;
  private static final int DRYVUSER_ID = Menu.FIRST + 10;
  
  
  final String Mfile = "mtext.txt" ;  // name of file to keep history of messages
  /**
   * Polling delay in milliseconds. Task3 raises it by 5000 per run until it reaches 150000, and a
   * long server reply drops it back to 10000.
   */
  Integer slow_update = 20000 ;      /// timer scale in miliseconds
  /**
   * 1 while the polling chain should keep rescheduling itself, 0 to let it end. Clearing it does
   * not cancel a task already queued on timer3; it only stops the next reschedule.
   */
  Integer timer3_active = 0 ;
  /**
   * Only ever incremented before it is tested, so the ">= 1" check in the location listener holds
   * on each fix.
   */
  Integer count_updates = 0 ;
  Integer TimerDebug = 0 ;           /// O == no debug messages
  Boolean use_gcm = true ;           // true == use push notification system
  
  
  LocationManager mlocManager  ;
  LocationListener mlocListener ;
  /**
   * Stays "?" until the first GPS fix; afterwards it holds the latitude as text, cut to five
   * decimals.
   */
  public String myLat = "?" ;
  public String myLon = "?" ;
  
  Timer timer3;
  
	public static final String PREFS_NAME = "MyPrefsFile";
  private static final  String PREF_PASSWORD = "password";
  private static final String PREF_USERNAME = "username";
  private static final String PREF_USERCAR = "usercar";
  private static final String PREF_EMAIL = "email";
 
  Boolean gpsUseState = false ;
  
  
  /**
   * Shows a pushed message in the main text box, replacing what was there. A wake lock is held
   * around the update so the device is awake while the text and toast are shown.
   */
  private final BroadcastReceiver mHandleMessageReceiver =
          new BroadcastReceiver() 	{
  @Override
  public void onReceive(Context context, Intent intent) {
      String newMessage = intent.getExtras().getString("message");
      // Waking up mobile if it is sleeping
      WakeLocker.acquire(getApplicationContext());
      mEditor1.setText( "\n"+ newMessage + "\n" );
      toast("New Message: " + newMessage);
      // Releasing wake lock
      WakeLocker.release();
   
    	}
		};
   
  /**
   * Each button listener opens another screen and sets timer3_active to 0. That stops the polling
   * chain after its current step, and onRestart starts it again when the user comes back.
   */
  View.OnClickListener mWriteSmsListener = new View.OnClickListener() {
          public void onClick(View v) {
        	  
        	  Intent i1 = new Intent(DryvMainActivity.this, KfzSmsActivity.class);
              startActivity(i1); 
              timer3_active = 0 ;
              
          }
      };
   
  View.OnClickListener mDryvBoardListener = new View.OnClickListener() {
	  public void onClick(View v) {
	  
		  Intent i8 = new Intent(DryvMainActivity.this, BoardActivity.class);
          startActivity(i8);
          
          timer3_active = 0 ;
	  }
  };
  
  
  View.OnClickListener mUsersettingsListener1 = new View.OnClickListener() {
	  public void onClick(View v) {
	  
		  Intent i8 = new Intent(DryvMainActivity.this, SignUpActivity.class);
          startActivity(i8);
          timer3_active = 0 ;
	  }
  };
  
  
   View.OnClickListener mBackListener1 = new View.OnClickListener() {
	  public void onClick(View v) {
	  
		  Intent i8 = new Intent(DryvMainActivity.this, LoginActivity.class);
          startActivity(i8);
          timer3_active = 0 ;
	  }
  }; 
  
   
   View.OnClickListener mDryverSucheListener1 = new View.OnClickListener() {
		  public void onClick(View v) {
		  
			  Intent i8 = new Intent(DryvMainActivity.this, DryverSuche.class);
	          startActivity(i8);
	          timer3_active = 0 ;
		  }
	  };
	  
	  
	  View.OnClickListener mDryvHelpListener = new View.OnClickListener() {
		  public void onClick(View v) {
		  
			  // The static help text is assigned before the help activity is started.
			  DryvHelp.HelpString =   
					  ">> Anmelden: <<\n"+
					  "Druecke Registrieren um Dich anzumelden (wenn du neu bei dryv bist) oder einzuloggen (wenn du schon angemeldet bist und z.B. das Handy gewechselt hast )\n " +
					   " Einloggen oder Anmelden musst du nur beim ersten Start benutzen, danach geht das automatisch" +
					   "Du erkennst das daran, dass du beim Start mit deinem dryvernamen begrüsst wirst" +
					   "\n\n>> Automatische Nachrichten-Anzeige: <<\n" +
					   "Wenn die App gestartet wird, werden für dich vorliegende Nachrichten auf dem Start-Bildschirm gross angezeigt, so dass du sie gut lesen kannst\n "+
					   "\n>> NACHRICHTEN VERSCHICKEN/LESEN: <<\n"+
					   "Drücke den grossen Button CAR-CALL /// CAR-MESSAGE um in das NAchrichten-Fenster zu gelangen\n"+
					   "Du kannst Nachrichten übrigens auch an jemanden verschicken, der noch nicht bei dryv angelmeldet ist, die Nachrichten bleiben gespeichert bis jemand sich mit dem Kennzeichen anmeldet ... \n" + 
					  "\n>> andere 'DRYVER' suchen: <<\n" +
					  "mit dem kleinen Button kommst du in das Suchfenster und kannst über den usernamen (dryvernamen) andere 'DRYVER' suchen, Kennzeichen werden bewusst nicht angezeigt, der Suchmodus dient dazu, andere widerzufinden ,deren usernamen man evtl. vergessen hat, oder den Namen nur noch ungefähr weiss, mit ansteigender Nutzerzahl werden die Suchfunktionen verfeinert, jetzt in der Start-Phase der App reicht diese einfache Suchfunktion aus, du kannst aber jetzt schon in der Suchfunktion einzelne Buchstaben und Platzhalter  '*' für beliebige Zeichen benutzen\n"+
					   "\n>> DRYV-BOARD <<\n "+
					   	"Das DRYV - BOARD ist noch Baustelle , es wird zum einfachen Nachrichtenaustausch benutzt," +
					   	"wahrscheinlich wird es in der Zukunft durch etwas besseres ersetzt\n"+
					   "\n ";
			  			
			         
			  Intent i8 = new Intent(DryvMainActivity.this, DryvHelp.class);
	           startActivity(i8);
	           timer3_active = 0 ;
		  }
		  
	  };

  
 // ------------------------------------------------------------------------------------------
  //                            local functions
    
  public void toast(String text) {
	   Toast t1 = Toast.makeText( getApplicationContext(), text , Toast.LENGTH_SHORT);
		t1.show();
  }
	
  /**
   * Debug toast, shown only when TimerDebug is 1; with the default 0 the call does nothing.
   */
  public void Tprint(String text) {
	  if ( TimerDebug  == 1  ) 	{
		  int duration = Toast.LENGTH_LONG ;
		  Toast toast = Toast.makeText(getApplicationContext(), text, duration);
     	  toast.show();
     	  }
      }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
      
	  super.onCreate(savedInstanceState);
      
      
      timer3 = new Timer();
      
      SharedPreferences pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	    // These reads default to null. The username is read again below with a non-null default,
	    // so the later equals calls do not run on null.
	    dryvuser=pref.getString(PREF_USERNAME, null);
	    senderKfz=pref.getString(PREF_USERCAR,null);
	    password=pref.getString(PREF_PASSWORD,null);
	    emailbox=pref.getString(PREF_EMAIL,null);
	    debug = pref.getString("PREF_DEBUG", "xxxxxx") ;
	    gcmstring = pref.getString("GCMSTRING", "") ;
	    gpsUseState = pref.getBoolean("gpsuse", false) ;
	   
	    
	    DryvUtil.mainContext = getApplicationContext() ;
  		my.mainAct = getApplicationContext() ; //Mein eigener Context 
  		
  		// A PREF_DEBUG value of "server" switches both base addresses to the test host. Any other
  		// value, including the default "xxxxxx", selects the other pair.
  		if ( debug.equals("server") ) {
  			DryvUtil.DRYVSERVER = "http://test.example/andro01"  ;
  			DryvUtil.GCMSERVER = "http://test.example/im"  ;
  		}
  		else {
  			DryvUtil.DRYVSERVER = "http://app.example/andro01"  ;
  			DryvUtil.GCMSERVER = "http://app.example/im"  ;
  		}
		
	    // The listener is always created, but the location manager is only fetched when GPS use is
	    // enabled. mlocManager stays null otherwise, which onDestroy has to tolerate.
	    mlocListener = new MyLocationListener( ) ;
	    if ( gpsUseState ) {
	    		mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    		// Asks for GPS fixes no more than every 20 seconds and only after a move of at
	    		// least 5 metres. The listener later re-registers with a speed-based interval.
	    		mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER , 20000, 5, mlocListener) ;
	    }
	     
	   Util.setDryvState("INIT")   ;
	   DryvUtil.setCurrDryver("?")   ;
	    
		
      setContentView(R.layout.dryvmainactivity)  ;
      
      
      mEditor1 = (EditText)findViewById(R.id.editor1);
      // Read-only display: the box only shows greetings, server messages and pushed messages.
      mEditor1.setFocusable(false);
      
      Button b1 = (Button) findViewById(R.id.writeSms);
      b1.setOnClickListener(mWriteSmsListener);
      
      Button b2 = (Button) findViewById(R.id.dryvBoard);
      b2.setOnClickListener(mDryvBoardListener);
      
      Button b3 = (Button) findViewById(R.id.back1);
      b3.setOnClickListener(mBackListener1);
      
      Button b4 = (Button) findViewById(R.id.dryversuche);
      b4.setOnClickListener(mDryverSucheListener1);
      
      Button b5 = (Button) findViewById(R.id.help);
      b5.setOnClickListener(mDryvHelpListener);
      
      
      // The "XXX" default replaces the earlier null read, so a missing username compares equal to
      // "XXX" instead of failing.
      dryvuser = pref.getString(PREF_USERNAME, "XXX");
      if ( dryvuser.equals("XXX") ) {
    	  mEditor1.setText("DRYV CAR INFO für Fahrer und Mitfahrer ...\n\n" +
					 "-> mit CAR-MESSAGE Nachrichten schicken !\n" +
					 "->  Autos über Kennzeichen anrufen !\n" +
					 " DU BIST NOCH NICHT ANGEMELDET DRÜCKE 'REGISTRIEREN'->'NEU ANMELDEN!'\n oder REGISTRIEREN->LOGIN wenn du schon einen ACCOUNT hast" );
    	 }
      else {
    	  mEditor1.setText("Hallo '" + dryvuser + "', du bist angemeldet\n\n-> mit CAR-MESSAGE Nachrichten schicken !\n" +
					 "  .. zum WARNEN, HELFEN,FLIRTEN\n"+ 
					 "   .. Autos über Kennzeichen anrufen !\n\n" + 
					  "Neu: erste Version mit 'Hilfe'-System "+
					  " schöneres Nachrichtenfenster") ;
      }
      				 
      
      // When the network is up, the state text is appended and timer3_active is set. The first
      // fetch only starts when a user is registered; without that fetch nothing ever schedules
      // Task3, so polling never begins.
      if ( isNetworkAvailable() ) {
    	  Util.storeNetworkState( true );
    	  CharSequence netstat =  Util.getDryvState() ;
      mEditor1.append( netstat) ;
   
    	  timer3_active = 1 ;
     				TimerLoad taskload = new TimerLoad() ;
         		
         		if ( !dryvuser.equals("XXX")  )      {          
         			taskload.execute(DryvUtil.DRYVSERVER + "/kfzsms_read_clear.php?carsign=" + senderKfz  ) ;
         		}      
       
  }
  else  {  toast( "NETWORK NOT AVAILABLE" ); 
  Util.storeNetworkState( false );
  }
  
      // receiver for GCM push messages
      
      registerReceiver(mHandleMessageReceiver,  new IntentFilter("com.seltaza.dryvchat.DISPLAY_MESSAGE"),
              getPackageName() + ".permission.C2D_MESSAGE", null);
     
      // With no registered user, the device is unregistered from GCM. Otherwise the device and
      // manifest are checked first, and registration is requested only when no registration id is
      // stored yet.
      if ( isNetworkAvailable() ) 	{
    		    	  
    	  if ( dryvuser.equals("XXX") ) {
    		  toast("nodryvuser angemeldet");
    		  GCMRegistrar.unregister(this);
    		   
      } 
      else {
    	  if ( use_gcm ) {  
      GCMRegistrar.checkDevice(this);
      GCMRegistrar.checkManifest(this);
      final String regId = GCMRegistrar.getRegistrationId(this);
      
       // Stores the id read before any register call, so it is the empty string on a first
       // registration.
       DryvUtil.gcmId = regId ;
       if (regId.equals(""))
       {
    	   toast("IM REGISTER");
       GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
       GCMRegistrar.getRegistrationId(this) ;   }
      }
    	  }
    	  }
   } 
  
  
  @Override
  protected void onResume() {
	    super.onResume();
	  	      
	}
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
  	  super.onCreateOptionsMenu(menu);

      menu.add(0, DRYVCALL_ID, 0, "CALL a CAR  \"AUTO ANRUFEN\" ");
      menu.add(0, DRYVME_ID , 0, "CAR-SMS \"Auto Nachricht schicken\"").setShortcut('2', 'e');
      menu.add(0, USERSET_ID, 0, "ANMELDEN").setShortcut('1', 'c');
      menu.add(0, DRYVUSER_ID , 0, "DRYVERLISTE");
      menu.add(0, SMSVIEW_ID , 0, "NACHRICHTEN");
      
    
      // Returning true makes the menu show.
      return (true);
      
      }
    
  		
  
  public boolean onPrepareOptionsMenu(Menu menu) {
      super.onPrepareOptionsMenu(menu);
     
      return (true);
    }
    
		
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      boolean result = true;
      Intent i1, i2, i4, i5, i6, i7;
     
		
		// The call and car-SMS entries both open the same message screen. Each handled entry stops
		// the polling chain; unknown ids go to the superclass, whose result is returned.
		switch (item.getItemId())
		{
		case DRYVCALL_ID:
			timer3_active = 0 ;
			i1 = new Intent(this, KfzSmsActivity.class);
            startActivity(i1);  
		  break;
		case DRYVUSER_ID:
			timer3_active = 0 ;
			i5 = new Intent(this, Friends.class);
            startActivity(i5);   
		    break;  
		case DRYVME_ID:
			timer3_active = 0 ;
			i2 = new Intent(this, KfzSmsActivity.class);
	        startActivity(i2); 
	     
		       break;
		case SMSVIEW_ID:
			timer3_active = 0 ;
			i6 = new Intent(this, SmsViewActivity.class) ;
		    startActivity(i6);
	       break;
		case DRYVBOARD_ID:
			timer3_active = 0 ;
			i4 = new Intent(this, BoardActivity.class) ;
		   startActivity(i4);
	       break;
		case USERSET_ID:
			timer3_active = 0 ;
			 i7 = new Intent(this, LoginActivity.class) ;
			startActivity(i7);
		    break;
   			default: result = super.onOptionsItemSelected(item);
   		}
      return result;
      
  }
    
	
  /**
   * Click handler bound by name, presumably from the layout, that opens the settings screen.
   */
  public void clickSettings(View v) {
	    	startActivity(new Intent(this, DryvSettings.class));
		}
		

	    @Override
	    protected void onPause() {
	        super.onPause();
	    	
	    }
	    
   @Override
	    protected void onRestart() {
	        super.onRestart();
	    
	   // slow_update is reset to 15000 here. A new chain starts only if the flag is 0, so a chain
	   // that is still running is not doubled.
	   Tprint("restart-start" + timer3_active.toString() ); 
	   slow_update = 15000 ;
		   if ( timer3_active == 0  ) {	 
		  timer3_active = 1 ;
		  slow_update = 15000 ;
	        TimerLoad taskload = new TimerLoad() ;
           taskload.execute(DryvUtil.DRYVSERVER + "/kfzsms_read_clear.php?carsign=" + senderKfz  ) ;
	  }
	    
	}
	    
   @Override
	    protected void onStop() {
	        super.onStop();
	        // Restores the base delay when the screen is no longer visible.
	        slow_update = 20000 ;
	    }
	   
	    @Override
	    protected void onDestroy() {
	        super.onDestroy(); 
	       
	        
	        timer3_active = 0 ; // stop timer_3
	        // The flag is cleared first, then cancel drops any Task3 still queued, so no further
	        // fetch is scheduled.
	        timer3.cancel();
	        unregisterReceiver(mHandleMessageReceiver);
	       
	        Tprint( "DRYV APPLIKATION  ENDED") ;
	       
	       
	        
	      // The catch covers the case where GPS use was off and mlocManager was never assigned.
	      try {
	      mlocManager.removeUpdates(mlocListener);
	        }
	        catch (Exception e){
	              e.printStackTrace();
	        }
	         	      
	        slow_update = 40000 ;
	    } 
	    
	    
	    /**
	     * Appends, not overwrites, because of MODE_APPEND, so the message history file only grows.
	     * I/O errors are printed and otherwise ignored.
	     */
	    public void string2file(String filename, String inputstring ) {
	 	   try (OutputStreamWriter out = new OutputStreamWriter(openFileOutput( filename, MODE_APPEND))) {
		    out.write( inputstring );
		    out.flush();
		   }
		    catch (java.io.IOException e) 
		   {
		    e.printStackTrace();
		   }
	    }
	    
	    /**
	     * Reads the whole file and appends the platform line separator after every line, including
	     * the last. If the file is missing or reading fails, it returns "" or the text read so
	     * far, and the reader is closed in every case.
	     */
	    public String file2string(String filename) {
	    	String bufferline = "";
	    	String eol = System.getProperty("line.separator");
	    	BufferedReader input = null;
	    	try {
	    		input = new BufferedReader(new InputStreamReader(openFileInput(filename)));
	    		String line;
	    		StringBuffer buffer = new StringBuffer();
	    		while ((line = input.readLine()) != null) {
	    			buffer.append(line + eol);
	    		}
	    		bufferline = buffer.toString() ;
		    	} catch (Exception e) {
		    		e.printStackTrace();
		        } finally 
		        {
		        	if (input != null) try 
		        	{
		        		input.close();
		        	} catch (IOException e) 
		        	{
		        		e.printStackTrace();
		        	}
		        }
	      return bufferline;
	      }
	    public boolean isNetworkAvailable() {
	        ConnectivityManager connectivityManager 
	              = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	        // False when there is no active network at all (null info) as well as when one exists
	        // but is not connected.
	        return activeNetworkInfo != null && activeNetworkInfo.isConnected() ;
	    }
   
    /**
     * Scheduled on timer3 by TimerLoad. Its body runs on the UI thread because it shows toasts and
     * starts an AsyncTask.
     */
    public class Task3 extends TimerTask {
   	    public void run(){
   	    	// the timer's own thread may not show toasts or start tasks
   	    	runOnUiThread(new Runnable() { public void run() {
   	    	// From the first delay of 20000, about 26 runs of +5000 reach 150000. After that the
   	    	// flag is cleared, the fetch below still runs once, and its result no longer
   	    	// reschedules.
   	    	if ( slow_update < 150000 )   {
   	    		slow_update += 5000 ;
   	    	}
   	    	else  {
   	    		timer3_active = 0 ;
   	    		toast( "DRYV UPDATE OFF") ;
   	    	}
   	    	
   	    	
   	    	TimerLoad taskload = new TimerLoad() ;
   	    	
          if (DryvUtil.network_on ) { 
        	  
        	  // Without a registered user the fetch is skipped. Nothing then reschedules Task3, so
        	  // the chain stops here.
        	  if (	dryvuser.equals("XXX") ) {
        		  toast("DRUECKE REGISTRIEREN UM DICH ANZUMELDEN") ;
        	  }
        	  else
   	    	taskload.execute(DryvUtil.DRYVSERVER + "/kfzsms_read_clear.php?carsign=" + senderKfz  ) ;
          }
   	    	}});
   	    }
    }
      
	  /**
	   * One polling step: fetches the message endpoint for the stored car sign off the UI thread,
	   * then updates the screen and decides the next delay.
	   */
	  private class TimerLoad extends AsyncTask<String, Void, String> {
          
  		@Override
  		protected String doInBackground(String... urls) {
  			
  			String response = DryvUtil.webtransfer(urls) ;
  			
  			return response ;
  		}

  		@Override
  		protected void onPostExecute(String result) {
  		   	    		   	   	

  			// Replies shorter than 10 characters count as "no new messages" and are only appended.
  			// For example, a 2-character reply takes this branch and leaves slow_update as Task3
  			// left it.
  			if ( result.length() < 10  )  {
  				
  				Tprint("nomsg dryvmain timer3 " + slow_update.toString() );  
     	  	 	mEditor1.append(result);
     	    } 
  			
	     else {
	      			// A real message is saved to the history file and the delay drops to 10000 so
	      			// follow-ups are fetched quickly. The text box is then cleared and shows only
	      			// the new message.
	      			string2file( Mfile, result );
		       		slow_update = 10000;
		       		Tprint(slow_update.toString() );
		       		// Any failure while playing the notification sound is swallowed, so the
		       		// reschedule below still runs.
		       		try {
		       			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		       			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);r.play();
		       			} catch (Exception e) {
		       		
	      			}
		       		mEditor1.setText("");
	    	 		mEditor1.append(result);
	     		}
  	       
  	    	// Reschedules only while the flag is 1. A cleared flag ends the chain after this
  	    	// fetch.
  	    	if (timer3_active == 1) timer3.schedule(new Task3 (), slow_update);  
	     
   		}

   	}

	  /**
	   * Runs DryvUtil.webtrans_e in the background and shows its reply in a toast.
	   */
	  private class WebTask extends AsyncTask<String, Void, String> {
		  @Override 	
		  protected String doInBackground(String... urls) {
			  String response = DryvUtil.webtrans_e(urls) ;
			  return response ;
		  }

		  @Override
		  protected void onPostExecute(String result) {
			  toast("WebTasK:\n" + result);
		  }
	  }

      public class MyLocationListener implements LocationListener
      {

          /**
           * Stores the fix as text in this activity and in DryvUtil, shows it in a toast, and then
           * re-registers for updates at an interval chosen from the current speed.
           */
          public void onLocationChanged(Location loc)
          {
              myLat = loc.getLatitude() + "" ;
              myLon = loc.getLongitude() + "" ;           
              // keep at most five decimals
              myLat = myLat.substring( 0, Math.min( myLat.length(), myLat.indexOf(".")  + 6 ) )   ;
              myLon = myLon.substring( 0, Math.min( myLon.length(), myLon.indexOf(".")  + 6 ) )   ;
              String mySpeed = loc.getSpeed() + "" ;
            
              // The speed is in metres per second, taken from Location and passed through its
              // string form.
              float Speedfl = Float.parseFloat(mySpeed) ;
              
              DryvUtil.myLat = myLat ;
              DryvUtil.myLon = myLon ;
              
              count_updates = count_updates + 1 ;
              if ( count_updates >= 1 ) {         // nimm den ersten wert
            	  String Message = "MAINSCREEN ->" + DryvUtil.myLat + " " + DryvUtil.myLon + "SPEED :" +  mySpeed   ;
            	  toast(Message);
            	  
            	  // Old updates are removed before the gpsuse preference is read again. If GPS use
            	  // was switched off meanwhile, no new request is made and updates stop.
            	  mlocManager.removeUpdates(mlocListener);
            	  SharedPreferences pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            	  gpsUseState = pref.getBoolean("gpsuse", false) ;
            	  if ( gpsUseState ) {
            		  int update_rate  = 120000 ;  // default
            		  // Faster travel gets shorter intervals. For example, at 15 m/s the rate
            		  // drops from 120000 to 60000 and then to 30000, but it does not reach 20000
            		  // because 15 is not above 20.
            		  if ( Speedfl > 2 ) update_rate = 60000 ;  
            		  if ( Speedfl > 10 ) update_rate = 30000 ; 
            		  if ( Speedfl > 20 ) update_rate = 20000 ; 
            		  mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER , update_rate, 5, mlocListener) ;
            	  }
              }  
        }

          public void onProviderDisabled(String provider)
          {
              Toast.makeText( getApplicationContext(), "Gps Disabled", Toast.LENGTH_SHORT ).show();
          }


          public void onProviderEnabled(String provider)
          {
              Toast.makeText( getApplicationContext(), "Gps Enabled", Toast.LENGTH_SHORT).show();
          }


          public void onStatusChanged(String provider, int status, Bundle extras)
          {

          }

      }
       

  	   
}
