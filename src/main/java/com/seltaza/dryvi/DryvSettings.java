/*
 * Settings screen that stores the GPS preference, fetches position fixes and switches incoming
 * calls on or off on the server. onCreate loads the saved username, password and "gpsuse" flag and
 * creates the location listener that the GPS buttons register. Each fix is cut to five decimals
 * and copied into the static DryvUtil.myLat and myLon, and updates stop after two fixes. The calls
 * buttons build a server URL with the encoded credentials and fetch it on a background task.
 * onCreate must run before any button handler, because the handlers rely on autoGps and
 * mlocListener.
 */
package com.seltaza.dryvi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

public class DryvSettings extends Activity {
	   public static final String PREFS_NAME        = "MyPrefsFile";
	   private static final String PREF_USERNAME = "username";
		private static final String PREF_PASSWORD = "password";
		
	            DryvUtil Util= new DryvUtil();
		    /**
		     * Position as text, cut to five decimals; "?" until the first fix arrives.
		     */
		    public String myLat = "?";
		    public String myLon = "?";
		 LocationManager mlocManager;
		 LocationListener mlocListener;
		 String password = "sdsdfsdfs";
		 String dryvuser = "???";
		
		    /**
		     * Set by onClickWhere so the listener opens the map once it has enough fixes; it is
		     * cleared before the map is opened.
		     */
		    public Boolean        zeigePosi = false;
		    /**
		     * Counts fixes since the listener last stopped updates. onClickStopGetLocation does
		     * not reset it, so a leftover count of one makes the next request stop after a single
		     * fix.
		     */
		    Integer count_updates = 0;
		     /**
		      * Static copy of the "gpsuse" preference that can be read without a Context; it is
		      * refreshed in onCreate and whenever the checkbox is clicked.
		      */
		     public static Boolean gpsUseState = true;
		     
		     CheckBox autoGps;
		     
		       View v;
		       
		     private EditText tMessage;
		
		 /**
		  * Saves the checkbox state under "gpsuse" with a synchronous commit, then mirrors it into
		  * gpsUseState so the two stay equal.
		  */
		 public void onClickUseGps( View v ){
			
			 SharedPreferences settings = getSharedPreferences(DryvSettings.PREFS_NAME, MODE_PRIVATE);
				 
				
				 settings.edit().putBoolean("gpsuse",autoGps.isChecked() ).commit();
				 
				 
				gpsUseState = autoGps.isChecked();
				
		 }
		 
		 /**
		  * Registers mlocListener for GPS updates with minimum time and distance 0, so every fix
		  * is delivered until the listener removes itself after two fixes or updates are stopped.
		  */
		 public void onClickGetLocation( View v ) {
			 
	    	 mlocManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE );
	         mlocManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 
	                                        0, 
	                                        0, mlocListener);    
	     }	 
		 
		 /**
		  * Removes mlocListener from the location service. onDestroy also calls this with a null
		  * view, which this method never reads.
		  */
		 public void onClickStopGetLocation( View v ) {
	         
	    	 mlocManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE );
	         mlocManager.removeUpdates(mlocListener);    
	     }

		 
		 /**
		  * Same request as onClickGetLocation, but with zeigePosi set so the listener opens a map
		  * at the position when it stops updates.
		  */
		 public void onClickWhere( View v ) {
	    	my.toast("POSITION WIRD GESUCHT");  
			 
	    	 zeigePosi=true;
	    	 
	    	 mlocManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE );
	         mlocManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 
	                                        0, 
	                                        0, mlocListener);    
	     }
	        
	     
	    /**
	     * The layout must be set before findViewById, and mlocListener must exist before any GPS
	     * button is used. A missing "gpsuse" entry reads as false.
	     */
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.dryvsettings);     
	        autoGps = (CheckBox)findViewById(R.id.autogps); 
	        
	        SharedPreferences settings = getSharedPreferences(DryvSettings.PREFS_NAME, MODE_PRIVATE);
			   dryvuser = settings.getString(PREF_USERNAME, "");
			   password = settings.getString(PREF_PASSWORD, "");
	        
	        mlocListener = new MyLocationListener();
	        gpsUseState = settings.getBoolean("gpsuse",false);
	        
	        autoGps.setChecked(gpsUseState);
	        
	    }	

	    /**
	     * Stops GPS updates so the listener is not left registered after the screen is gone.
	     */
	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        onClickStopGetLocation(null);
	    }
	
	
	/**
	 * Receives fixes and writes into the outer activity's fields.
	 */
	public class MyLocationListener implements LocationListener
		    {
		        @Override
		        public void onLocationChanged(Location loc)
		        {
		       
		        	// The degrees become decimal strings so the next lines can cut them. For
		        	// example, "48.1234567" has its dot at index 2, so substring(0, 8) gives
		        	// "48.12345". "48.5" is shorter than 8 characters and is kept whole.
		        	myLat =""+loc.getLatitude();
		            myLon =""+loc.getLongitude();
		            
		            // keep at most five decimal places
		            myLat = myLat.substring(0,Math.min(myLat.length(),myLat.indexOf(".")+6));
		            myLon = myLon.substring(0,Math.min(myLon.length(),myLon.indexOf(".")+6));
		            
		            // Published as statics so other screens can read the latest position.
		            DryvUtil.myLat = myLat;
		            DryvUtil.myLon = myLon;
		           
		           my.toast(   buildGpsInfo(loc) );
		           
		           count_updates++;
		           
	               // The second fix ends the request: updates are removed and the counter reset.
	               // Only when zeigePosi is set does the map open, using the truncated
	               // coordinates.
	               if ( count_updates >= 2 ){
	            	   
	            	   mlocManager.removeUpdates(mlocListener); 
	            	   count_updates = 0;
	            	   if ( zeigePosi == true ){
	            		   zeigePosi = false;
	            	   invokeMapWithCoords( DryvUtil.myLat, DryvUtil.myLon );
	            	   }
	               }
		        
		        
		        }

		        @Override
		        public void onProviderDisabled(String provider)
		        {
		            my.toast( "Gps Disabled" );
		        }


		        @Override
		        public void onProviderEnabled(String provider)
		        {
		            my.toast( "Gps Enabled");
		        }


		        @Override
		        public void onStatusChanged(String provider, int status, Bundle extras)
		        {

		        }
		    }/* End of Class MyLocationListener */
	
	
	
	
	/**
	 * Builds call_allowed_on.php with the Uri-encoded username and password from preferences and
	 * fetches it off the UI thread. The server's reply text is handed to onPostExecute.
	 */
	public void onClickCallsOn(View view) {
		
		my.toast("CALLS ON -> Contact Server ");
		
String URL_START_ON = DryvUtil.DRYVSERVER+"/call_allowed_on.php"+"?username="+Uri.encode(dryvuser)+"&password="+Uri.encode(password);
		          
		 
		SetCallInStateTsk task = new SetCallInStateTsk();
		task.execute( URL_START_ON );
	
	}
	

	/**
	 * Same as onClickCallsOn, but against call_allowed_off.php.
	 */
	public void onClickCallsOff(View view) {
		
		my.toast("CALLS OFF -> Contact Server ");
		
String URL_START_OFF = DryvUtil.DRYVSERVER+"/call_allowed_off.php"+"?username="+Uri.encode(dryvuser)+"&password="+Uri.encode(password);
		          
		 
		SetCallInStateTsk task = new SetCallInStateTsk();
		task.execute( URL_START_OFF );
	
	}
	
	
	/**
	 * Uses the raw, unrounded values from the Location, unlike myLat and myLon.
	 */
	public String buildGpsInfo( Location loc  ){
		
		String Text = "My current location is: "+
	    	       "Latitud =  " 	+ 	loc.getLatitude()+" Longitud = "+loc.getLongitude()+
	    	       " Accuracy = "+ loc.getAccuracy()+" Speed    = "+ loc.getSpeed()+" Altitude = "+loc.getAltitude();
		return Text;
	}
	

	 /**
	  * Opens whichever app handles a geo URI, at zoom 12 with a marker query on the same point.
	  * For lat "48.12345" and lon "11.5" the URI is "geo:48.12345,11.5?z=12&q=48.12345,11.5 ". If
	  * no such app is installed, startActivity throws ActivityNotFoundException.
	  */
	 void invokeMapWithCoords(String lat, String lon) {
        String geoString = "geo:" + lat + "," + lon + "?z=12" + "&q=" + lat + "," + lon + " " ;
        startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoString)));  
    }
		
	
	
	/**
	 * Runs one server request per execute call; the caller builds the URL.
	 */
	private class SetCallInStateTsk
		 	        extends AsyncTask< String, Void, String >{
		 
		 	/**
		 	 * Runs on a worker thread. DryvUtil.webtransfer catches its own errors, so a failed
		 	 * request yields an empty string rather than an exception.
		 	 */
		 	@Override
		 	protected String doInBackground(String... URL) {
		 		
		 		String CallInStateStr = DryvUtil.webtransfer( URL );
		           return CallInStateStr;
		 		
		 	}
		 

		 	/**
		 	 * Runs on the UI thread with the reply text, which may be empty.
		 	 */
		 	@Override
		 	
		 	protected void onPostExecute( String CallInStateStr ){

		 		my.toast( CallInStateStr );	
		 		
			}
		 	
		 }
	
}
