/*
 * Shared helpers and process-wide state for the app's screens. Static fields hold the last GPS
 * position, the server base URLs, the chosen driver and text, and a Context used by the static
 * popup and phone-number calls. The list screens write currDryver before starting KfzSmsActivity.
 * The web helpers fetch each given URL with a blocking HTTP GET and join the bodies, so callers
 * run them on background tasks, as DryvSettings and DryverSuche do. The other methods normalize
 * car signs and user names, split text into words, read files and check phone numbers.
 */
package com.seltaza.dryvi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DryvUtil extends Activity {
	
	 /**
	  * Last fix as text, written by the location listener in DryvSettings; "?" until then.
	  */
	 public static String myLat = "?";
	 public static String myLon = "?";
	 
	 /**
	  * Base URL to which the screens append script paths such as /user_suche.php.
	  */
	 public static String DRYVSERVER = "http://backend.example/andro01";
	 
	
	
	 public static String GCMSERVER = "http://backend.example/im";
	
	 /**
	  * Must be set before popup or getMyPhoneNumber is called; both use it without a null check.
	  */
	 public static Context mainContext;
	 
	 
	 /**
	  * Static although its accessors are instance methods, so every DryvUtil instance sees the
	  * same value.
	  */
	 static String dryvState="yo";

	/**
	 * Holds the list entry last tapped in DryverSuche or Friends.
	 */
	static public void setCurrDryver( String dryver )
	{
		currDryver = dryver;
	}
	
	
	static public String getCurrDryver( )
	{
		return currDryver;
	}
	
	static public void setCurrText( String text )
	{
		currText = text;
	}
	
	static public String getCurrText( )
	{
		return currText;
	}
	 
	public void setDryvState(String state) {
		dryvState = state;
	}

	public String getDryvState(  ) {
		return dryvState;
	}
  

	static String currDryver = "?";
	   static String currText   = "";
 
    /*
     *   GLOABL ZEIUGS
     */
    public static String gcmId = "";
    public static String webAnswer = "";
 
 /**
  * Like dryvState, this is shared by all instances through storeNetworkState and Network. It only
  * holds what was stored and does not query the system.
  */
 public static boolean network_on = false;
	 
	public void storeNetworkState( boolean network_state ){
		
		
		network_on = network_state;
		
	}
	public boolean Network( ){
		
		
		return network_on;
		
	}
	
	

	    /**
	     * Fetches each URL in turn with a new DefaultHttpClient and returns all bodies joined,
	     * with each line followed by "\n". The body is read whatever the HTTP status is. With no
	     * URLs the result is "".
	     */
	    public static String webtransfer( String... URL ){
  	      String Line;
  	      
  	      String collected_lines = "";
  	 
  	      for (String aUrl:URL){
  	    	 
  	    	  DefaultHttpClient client = new DefaultHttpClient();
  	          HttpGet request = new HttpGet(aUrl);

  	          try {
  	              HttpResponse response = client.execute(request);
  	              InputStream ips = response.getEntity().getContent();
  	              
  	              BufferedReader buf = new BufferedReader( new InputStreamReader(ips) );
  	              
  	              
  	              while ((Line = buf.readLine()) != null) {
  	                  collected_lines+=Line+"\n";
  	              }

  	          }
  	          catch (Exception e) {
  	              // A failing URL is only printed and skipped. Whatever it had already appended
  	              // stays in the result, and the next URL is tried.
  	              e.printStackTrace();
  	          }
  	      }
  	      
  	      return collected_lines;
  	      
    }
	
	
	/*
	 * Like webtransfer, but joins the lines without "\n".
	 */
	
	    public static String webtransfer_l( String... URL ){
	  	      String Line;
	  	      
	  	      String collected_lines = "";
	  	 
	  	      for (String aUrl:URL){
	  	    	 
	  	    	  DefaultHttpClient client = new DefaultHttpClient();
	  	          HttpGet request = new HttpGet(aUrl);

	  	          try {
	  	              HttpResponse response = client.execute(request);
	  	              InputStream ips = response.getEntity().getContent();
	  	              
	  	              BufferedReader buf = new BufferedReader( new InputStreamReader(ips) );
	  	              
	  	              
	  	              while ((Line = buf.readLine()) != null) {
	  	                  // Unlike webtransfer, no separator is added, so bodies "a\nb" and "c"
	  	                  // from two URLs give "abc".
	  	                  collected_lines+=Line;
	  	              }

	  	          }
	  	          catch (Exception e) {
	  	              e.printStackTrace();
	  	          }
	  	      }
	  	      
	  	      return collected_lines;
	  	      
    }
	
	
	  /**
	   * Same as webtransfer, except that a failure marks the result with "<NOWEB>".
	   */
	  public static String webtrans_e( String... URL ){
	  	      String Line;
	  	      
	  	      String collected_lines = "";
	  	 
	  	      for (String aUrl:URL){
	  	    	 
	  	    	  DefaultHttpClient client = new DefaultHttpClient();
	  	          HttpGet request = new HttpGet(aUrl);

	  	          try {
	  	              HttpResponse response = client.execute(request);
	  	              InputStream ips = response.getEntity().getContent();
	  	              
	  	              BufferedReader buf = new BufferedReader( new InputStreamReader(ips) );
	  	              
	  	              
	  	              while ((Line = buf.readLine()) != null) {
	  	                  collected_lines+=Line+"\n";
	  	              }

	  	          }
	  	          catch (Exception e) {
	  	        	  // Replaces everything collected so far, including bodies of earlier URLs.
	  	        	  // Later URLs still append after the marker: a failing first URL and a second
	  	        	  // one returning "x" give "<NOWEB>x\n".
	  	        	  collected_lines = "<NOWEB>";
	  	              e.printStackTrace();
	  	          }
	  	      }
	  	      
	  	      return collected_lines;
	  	      
  }
	
	  
	  
	  
	/**
	 * Reads with URLConnection instead of the HTTP client. Unlike webtransfer, each line is
	 * preceded by "\n", so body "a\nb" gives "\na\nb". On an IOException the partial text is
	 * replaced by "Fehlercode:" plus the exception's text.
	 */
	public String readUrl( String myUrl ){

		String result = "";

		try {
			URL myurl = new URL(myUrl);
			URLConnection myConnection = myurl.openConnection();

			BufferedReader ln = new BufferedReader(
			new InputStreamReader(myConnection.getInputStream()));

			String line;
			while ((line = ln.readLine()) != null) {
				result += "\n" + line;
			}
			ln.close();
		} catch (IOException ex) {
			result = "" + "Fehlercode:" + ex;
		}
		return result;
	}

	
	/**
	 * Turns separators into "-", shrinks runs of dashes and upper-cases letters, while keeping
	 * each " /// ". For example, "ab /// cd_e" is protected as "ab!===!cd_e", becomes
	 * "AB!===!CD-E" and is restored to "AB /// CD-E".
	 */
	public String string2carsign( String rawKfz ){
		
		String carSign = rawKfz.replaceAll(" /// ", "!===!");
		carSign = carSign.replaceAll(" ", "-");
		carSign = carSign.replaceAll("/", "-");
		carSign = carSign.replaceAll(",","-");
		carSign = carSign.replaceAll("_","-");
		carSign = carSign.replace("\\", "-");
		// Each replace makes one pass, longest run first. Four dashes become "--" after the "---"
		// pass and "-" after the "--" pass.
		carSign = carSign.replace("-----", "-");
		carSign = carSign.replace("---", "-");
		carSign = carSign.replace("--", "-");
		
		carSign  = carSign.toUpperCase();
		
		carSign = carSign.replaceAll("!===!"," /// ");
		return carSign;
		
	}
	
	
	/**
	 * For example, "ab  cd /// x" becomes "ab-cd-///-x", then "ab-cd/-x", then "AB-CD/-X", and the
	 * result is "AB-CD". Empty input returns "".
	 */
	public String string2carsign2( String rawKfz ){
		
	// Longer space runs are handled first so that each run becomes a single dash.
	rawKfz = rawKfz.replaceAll("     ", "-");
	rawKfz = rawKfz.replaceAll("    ", "-");
	rawKfz = rawKfz.replaceAll("   ", "-");
		
		String carSign = rawKfz.replaceAll("  ", "-");
		carSign = carSign.replaceAll(" ", "-");
		
		// By this point every space is already a dash, so this is the form that matches an input "
		// /// ".
		carSign = carSign.replaceAll("-///", "/");
		carSign = carSign.replaceAll(" /// ", "/");
		
		carSign = carSign.replaceAll("_","-");
		carSign = carSign.replace("\\", "-");
		carSign = carSign.replace(".", "-");
		carSign = carSign.replace("-----", "-");
		carSign = carSign.replace("---", "-");
		carSign = carSign.replace("--", "-");
		carSign  = carSign.toUpperCase();
		
		Scanner LineStringScanner;
		LineStringScanner = new Scanner( carSign);
		LineStringScanner.useDelimiter("/");
		
		
		String sign = ""; 
		
		// only the part before the first "/"
		if (LineStringScanner.hasNext()){
			
			 sign = LineStringScanner.next()   ;
		}
		
		return sign;
		
	}
	
		
		/**
		 * Repeats the replace until no double space is left, since one pass only halves a run: "a
		 * b" becomes "a  b" and then "a b".
		 */
		public String toOneSpace( String text ){
			
			while( text.contains("  ")){
				
				text =  text.replace("  ", " ");
			}
			
			return  text;
			
			
		}
		
		/**
		 * Returns word number Nr, counting from 0, after squeezing space runs as toOneSpace does;
		 * "a  b c" with Nr 1 gives "b". A leading space makes word 0 empty, and an Nr at or beyond
		 * the word count throws ArrayIndexOutOfBoundsException.
		 */
		public String getPara( String text , Integer Nr ){
			
			while( text.contains("  ")){
				
				text =  text.replace("  ", " ");
			}
			
			String [] spara = new String[Nr+1];
							
			 // split replaces the array allocated above, so the length is the word count, not
			 // Nr+1.
			 spara = text.split(" ");
			
			return spara[Nr];
			
			
		}
		
		
		/**
		 * For example, "AB-CD" gives "ab_cd".
		 */
		public String carsign2defaultDryverName( String carSign ){
			
			String dryverName = carSign.replaceAll("-","_");
			
			return dryverName.toLowerCase();
		}
		
		/**
		 * Checks each char with Character.isDigit, which also accepts non-ASCII digits. An empty
		 * string has no chars that can fail, so it returns true.
		 */
		public  static boolean isNumeric( String str)
		{
		  for (char c : str.toCharArray())
		  {
		    if (!Character.isDigit(c)) return false;
		  }
		  return true;
		}
	
	/*
	 * Strings nicht direkt nach USERNAME
	 * uebernehmen 
	 */
	public String string2username( String rawName ){
		
		// Same steps as string2carsign2, except that "/" and "," also become "-" and nothing is
		// cut at "/". For example, "max  mu.ller" gives "MAX-MU-LLER".
		rawName = rawName.replaceAll("     ", "-");
		rawName = rawName.replaceAll("    ", "-");
		rawName = rawName.replaceAll("   ", "-");
			
			String userName = rawName.replaceAll("  ", "-");
			userName = userName.replaceAll(" ", "-");
			userName = userName.replaceAll("/", "-");
			userName  = userName.replaceAll(",","-");
			userName = userName.replaceAll("_","-");
			userName = userName.replace("\\", "-");
			userName = userName.replace(".", "-");
			userName = userName.replace("-----", "-");
			userName = userName.replace("---", "-");
			userName = userName.replace("--", "-");
			userName  = userName.toUpperCase();
			return userName;				 
			
	}		
			
	
	// Placeholder: always returns an empty string.
	public String stringCheck( String rawKfz  ){
		
			
		return "";
		
	}
	
	public void initStringArray( String[] entries ){
		
		
		initStringArray( entries , "" );
		
	}
	
	/**
	 * Fills every slot with initstring in place; the one-argument form uses "".
	 */
	public void initStringArray( String[] entries , String initstring  ){
		
		for (Integer i=0;i<entries.length;++i){
			
			entries[i] = initstring;
			
		}
		
	}
	
/**
 * Reads the file at the given path line by line, ending each line with "\n". On any failure the
 * exception's message is returned instead of the content, and that message can be null.
 */
public String file2string_e( String theFileName )
    {
        StringBuffer buffer;

        String aBuffer, aDataRow;

        try
        {
            File myFile = new File( theFileName );

            FileInputStream fIn = new FileInputStream( myFile );

            BufferedReader myReader =
                 new BufferedReader( new InputStreamReader( fIn ) );

            buffer = new StringBuffer();

            while( ( aDataRow = myReader.readLine() ) != null  )
            {buffer.append(aDataRow + "\n");}

            aBuffer = buffer.toString();

            myReader.close();
        }
        catch( Exception e )
        {
            aBuffer = e.getMessage();
        }

        return aBuffer;

}
	
	/**
	 * True when lower-casing changes the string, so "abC" gives true and "12" gives false.
	 */
	boolean UpperCase( String  str ){
		
		 if (! str.toLowerCase().equals(str)){
		     return true; 
		 }
		 return false;
	}
	
	
	
	/**
	 * After spaces and newlines are removed, a number passes only if it has at least three chars,
	 * starts with "0", has a second char other than "0", and, when the second char is "1", has 5,
	 * 6 or 7 as the third. "0171 234" passes, "0049171" and "0121" fail, and "030" passes because
	 * only a second "1" is checked further.
	 */
	boolean is_german_mobile( String phonestring ){
		
		boolean valid_mobile = true;
		
		
		String s = phonestring.replace(" ","");
	        s = s.replace("\n",""); 
	        // Keeps the charAt(1) and charAt(2) reads below in range.
	        if (s.length() < 3) return false;
		
	        if (s.charAt(0) == '0'){
		
		    if (s.charAt(1) == '0'){
			valid_mobile = false;
		    }

		    if ((s.charAt(1) == '1') &&
			( 
			 (s.charAt(2) != '5' ) &&  
			 (s.charAt(2) != '6') &&  
			 (s.charAt(2) != '7') )
			
			){
			valid_mobile = false;
		    }

		}else{

		    valid_mobile = false;
		}

		if (s.charAt(0) == 'X'){
		    valid_mobile = false;
		}

		return valid_mobile ;
	}
	

	
	
	    /**
	     * Asks the ConnectivityManager through this instance's Context and reports whether the
	     * active network is connected.
	     */
	    public boolean isNetworkAvailable() {
	        
	        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	        
	        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
	        
	        // if no network is available networkInfo will be null
	        // otherwise check if we are connected
	        if (networkInfo != null && networkInfo.isConnected()) {
	            return true;
	        }
	        
	        return false;
	    } 
	    
	    
	    
	    
	    /**
	     * Usable from classes without their own Context, because it relies on the static
	     * mainContext.
	     */
	    public static void popup( String message ){
			 
			 Toast.makeText	(mainContext,message,Toast.LENGTH_SHORT ).show();
				 
			
			
		    }
	    
	    
	    
	    
	    public static String getMyPhoneNumber(){
	    TelephonyManager tMgr = (TelephonyManager)mainContext.getSystemService(Context.TELEPHONY_SERVICE);
	    String mPhoneNumber = tMgr.getLine1Number();
	    return mPhoneNumber;
	}
	
	    
	    
	   /**
	    * Builds the same geo URI as DryvSettings.invokeMapWithCoords, but starts the map from this
	    * instance.
	    */
	   public void invokeMapWithCoords(String lat, String lon) {
	        String geoString = "geo:" + lat + "," + lon + "?z=12" + "&q=" + lat + "," + lon + " " ;
	        startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoString)));  
	    }
	    
}
