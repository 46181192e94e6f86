/*
 * Minimal screen that loads the dryvtestactivity layout and writes a fixed text into its testText
 * field, showing that the activity starts and its views resolve.
 */
package com.seltaza.dryvi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

public class DryvTestActivity extends Activity {
	
	private EditText tMessage;
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.dryvtestactivity);
	                
	          tMessage = (EditText)findViewById(R.id.testText);
	          
	      tMessage.setText("yes it works");
	       
	    }	
	
}
