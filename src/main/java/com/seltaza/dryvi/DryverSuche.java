/*
 * Search screen for other users. onCreate loads the sender's name, car sign and password from
 * preferences and places a header with the search field and button above the list. The button
 * sends the cleaned pattern and the credentials to user_suche.php on a background task. The reply
 * lines fill the fixed array entries, and a new adapter is built over it. Tapping a result stores
 * it with DryvUtil.setCurrDryver and opens KfzSmsActivity.
 */
package com.seltaza.dryvi;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.Scanner;

public class DryverSuche extends ListActivity {
	
	   EditText mMessage;
	   EditText mSuchPattern;
	   
      String username;
      
      String EOL=System.getProperty("line.separator");
      
      /**
       * Size of entries. Results beyond this are dropped with a message, and unused slots show as
       * blank rows.
       */
      final Integer MAx_LIST_ENTRIES = 70;
      String[] entries = new String[MAx_LIST_ENTRIES];    
      ArrayAdapter <String> adapter;
      
      String password = "";
 	   
 	   
       String sender="???";
       String senderKfz="";
       /**
        * Read with a null default, unlike the other preferences.
        */
       String emailbox="";
      
       public static final String PREFS_NAME = "MyPrefsFile";
       private static final String PREF_USERNAME = "username";
  	   private static final String PREF_PASSWORD = "password";
  	   private static final String PREF_USERCAR = "usercar";
  	   private static final String PREF_EMAIL = "email";
  	   
	          @Override
	          public void onCreate(Bundle icicle) {
		              super.onCreate(icicle);
		              
		              SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		    		    sender = settings.getString(PREF_USERNAME, "");
		    		    senderKfz = settings.getString(PREF_USERCAR, "");
		    		    password = settings.getString(PREF_PASSWORD, "");
		    		    emailbox = settings.getString(PREF_EMAIL, null);

		              // The header must be added before the list becomes the content view. The
		              // search button lives in the header, so findViewById can reach it only after
		              // setContentView.
		              View  v = getLayoutInflater().inflate(R.layout.header,null);
		              mSuchPattern = (EditText)v.findViewById(R.id.suchpattern);
		              
		              ListView lv =getListView();
		              lv.addHeaderView(v);
		           
		              setContentView(lv);
		              
		              ImageButton searchButton = (ImageButton)findViewById( R.id.userlist );
		              searchButton.setOnClickListener(mSearchListener);
		              
  }
		          
		          View.OnClickListener mSearchListener = new View.OnClickListener(){
		        		 
		       		// For example, "Ab *x" loses its spaces to become "Ab*x", then "Ab%x" and
		       		// "ab%x", and is URL-encoded to "ab%25x". The one-argument URLEncoder.encode
		       		// uses the platform default charset.
		       		@Override
		       		public void onClick(View v) {

		       				// "*" works as wildcard on the server
		       				String such = URLEncoder.encode( mSuchPattern.getText().toString().replaceAll(" ","")
		       			      .replace('*', '%').toLowerCase());
		       				
		       				String USER_LIST_URL =
		       					DryvUtil.DRYVSERVER+"/user_suche.php"
		       					    +"?username="+URLEncoder.encode(sender)
		       						+"&senderkfz="+URLEncoder.encode(senderKfz)
		       						+"&password="+URLEncoder.encode(password)
		       						+"&sucheuser="+such;


		       					GetSearchList task  = new GetSearchList();
		       				  task.execute( USER_LIST_URL );

		       				// Written right after the task starts; onPostExecute later blanks
		       				// every slot, so this text is replaced when the reply arrives.
		       				entries[0]="WEB ACCESS ERROR";

		       		}
	    };
		   
		/**
		 * The header takes position 0, so list position 1 is adapter index 0. Blank rows pass an
		 * empty string on.
		 */
		@Override
		protected void onListItemClick(ListView l, View v, int position, long id) {
			
			     // position 0 is the header view
			     if (position == 0) return;
			     String item = (String) getListAdapter().getItem(position-1);
			          
			     DryvUtil.setCurrDryver(item);
			          
			     Intent in2 = new Intent(this, KfzSmsActivity.class);              
			     startActivity(in2);       
			
	}
		
		public void toast( String text ){
			
	       Toast.makeText	(getApplicationContext(),
					 text,
					 Toast.LENGTH_SHORT )
				     .show();
	   }
		 


	/**
	 * Fetches on a worker thread and fills the list on the UI thread.
	 */
	private class GetSearchList
		 	        extends AsyncTask< String, Void, String >{
		 
		 	@Override
		 	protected String doInBackground(String... URL) {
		 		
		 		
		           // A failed request yields "" here, which leaves every row blank.
		           String UserListStr = DryvUtil.webtransfer( URL );
		           
		           return UserListStr;
		 		
		 		
		 	}
		 	
		 	@Override
		 	
		 	protected void onPostExecute(String result){
		 		
		    	  Integer counter = 0; 
		    	  
		    	  Scanner FileStringScanner;
		    	  FileStringScanner = new Scanner(result);
		    	
	  				// EOL is the platform line separator, which on Android is "\n", matching what
	  				// webtransfer appends.
	  				FileStringScanner.useDelimiter( EOL);
	  				      counter = 0;
	  				      String singleLine;
	  					
	  			// Every slot is cleared first so rows from an earlier search do not remain.
	  			while (counter < MAx_LIST_ENTRIES){
	  				DryverSuche.this.entries[counter++] = "";
	  						}
	  					
	  							counter = 0;
	  					
	  			while (FileStringScanner.hasNext() ){
	  						     // strip blanks from string
	  				singleLine = FileStringScanner.next().replaceAll(" ","");								     
	  				// Stops after 70 lines with a message; the rest of the reply is ignored.
	  				if (counter >= MAx_LIST_ENTRIES ){
	  					
	  					toast("ZU VIELE ERGEBNISSE - BITTE BUCHSTABEN INS SUCHFELD EINGEBEN");							
	  						break;
	  					}										     	 
	  					   entries[counter++] = singleLine;
	  					}
	 		
		    	  
		    	  // A new adapter over the same array is set on each reply, so the list redraws
		    	  // with all 70 slots.
		    	  adapter = new ArrayAdapter<String>(DryverSuche.this.getApplicationContext(), R.layout.rowlayout,
				          R.id.label,  entries );
		    	  
		 		
		 		 setListAdapter(adapter);
			
			}

		}
	   
}
