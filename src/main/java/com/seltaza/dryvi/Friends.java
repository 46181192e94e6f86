/*
 * List of saved contacts read from the app-private file myuser.txt, one per line, up to 50 of
 * them. Rows beyond the file's lines stay empty. Tapping a row stores its text with
 * DryvUtil.setCurrDryver and opens KfzSmsActivity; long presses are consumed and do nothing.
 */
package com.seltaza.dryvi;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Scanner;

public class Friends extends ListActivity {
	
	     
	  @Override
          public void onCreate(Bundle icicle) {
	              super.onCreate(icicle);
	              
	              
	              DryvUtil U = new DryvUtil();
	              
	              // Read contact data from own flash mem

                 Integer MAx_FRIEND_ENTRIES = 50;
	              String[] entries = new String[MAx_FRIEND_ENTRIES];

	              // Pre-fills every slot with "" so rows past the file's lines show empty.
	              U.initStringArray(entries);
	              
	              // Returns an empty string if the file is missing or unreadable, which gives 50
	              // blank rows.
	              String myUserAll = load_file("myuser.txt");
	              
	              Scanner FileStringScanner = new Scanner(myUserAll);
	              // load_file ends lines with the platform separator, which is "\n" on Android, so
	              // lines split here as they were written.
	              FileStringScanner.useDelimiter("\n");
	              Integer i = 0;
	              
	              // Lines past the 50th are ignored.
	              while(FileStringScanner.hasNext() && i < MAx_FRIEND_ENTRIES ){
	              String singleLine = FileStringScanner.next();
	              entries[i++]=singleLine;
	              }
	              
	              FileStringScanner.close();
	              
	              ArrayAdapter<String> adapter = 
	                          new ArrayAdapter<String>(this, R.layout.rowlayout,
	                          R.id.label,  entries );

	              setListAdapter(adapter);
	              
	              ListView lv = getListView();
	              lv.setOnItemLongClickListener( mLongClickListener );
	    }
	  
	  	  
	  private AdapterView.OnItemLongClickListener mLongClickListener = new AdapterView.OnItemLongClickListener(){
		  					

			// Returning true consumes the long press, so it does not also count as a click.
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				
				return true;
			}};

	
	  
	  
	  @Override
	  protected void onListItemClick(ListView l, View v, int position, long id) {
			
			     // There is no header here, so the position is the adapter index directly.
			     String item = (String) getListAdapter().getItem(position);
			          
			     DryvUtil.setCurrDryver(item);
			          
			     Intent in2 = new Intent(this, KfzSmsActivity.class);              
			     startActivity(in2);       
			
	}
	  
	  /**
	   * Reads a file from the app's private storage with openFileInput. Any failure is printed and
	   * leaves the result as "", and the finally block closes the reader if it was opened.
	   */
	  public String load_file( String filename ){
	      
	       
	       String bufferline = "";
	       
	       String eol = System.getProperty("line.separator");
	       BufferedReader input = null;
	       
	       try {
	          
	           input =  new BufferedReader(new InputStreamReader(openFileInput( filename )));
	            
	           String line;
	           StringBuffer buffer = new StringBuffer();
	            while ((line = input.readLine()) != null) {
	               buffer.append(line + eol);
	            }
	            bufferline= buffer.toString();
	            
	        } catch (Exception e) {
	           e.printStackTrace();
	        } finally {
	           if (input != null){
	                try {
	                   input.close();
	                    } catch (IOException e) {
	                     e.printStackTrace();
	                  }
	               }
	           }

	       return bufferline;
	 }
	  
	
	public void toast( String text ){
		
            Toast.makeText	(getApplicationContext(),
				 text,
				 Toast.LENGTH_SHORT )
				        .show();
	}
}
