/*
 * Shows a fixed set of German message templates as a list, one entry per line of msgTexte, with
 * heading lines mixed in as ordinary rows. Tapping any row passes its text to DryvUtil.setCurrText
 * and opens KfzSmsActivity. load_file reads a private app file into one string and is not called
 * within this class.
 */
package com.seltaza.dryvi;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Scanner;

public class SmsTexte extends ListActivity {
	 /**
	  * Each "\n" ends one list row, so one quoted string with an inner "\n" gives two rows. The
	  * lines framed by asterisks are section headings but can be tapped like any message. The text
	  * currently splits into 55 rows.
	  */
	 String  msgTexte =  " **** WARNEN ****  \n"+
			 "Du hast vergessen dein Licht auszumachen!\n"+
			 "Eines von deinen Rücklichtern ist defekt\n"+
			 "Eines von deinen Bremslichtern ist defekt\n"+
			 "Dein Bremslicht ist evtl. komplett defekt\n"+
			 "Dein Auto verliert Wasser/ÖL/Benzin/Bremsflüssigkeit \n"+
			 "Jemand macht sich an deinem Auto zu schaffen\n"+
			 "Dein Auto droht abgeschleppt zu werden\n"+
			 "Parke dein Auto lieber woanders, hier wird regelmässig abgeschleppt\n"+
			 " **** KENNENLERNEN *****\n"+
			 "Ihr scheint sympatisch zu sein, wo fahr ihr hin, was unternehmt ihr ?\n"+
			 "Ich würde dich gern kennenlernen !\n Wollen wir etwas zusammen unternehmen  ?\n"+
			 " Ich habe dich in deinem Auto gesehen und würde dich gern kennenlernen ?\n"+
			 " Ich habe dich in deinem Auto gesehen und fand dich einfach nett\n"+
			 "Ich würde gerne einen Kaffe mit dir trinken\n"+
			 "Ich würde gerne etwas mit dir unternehmen\n"+
			 "Ich würde dich gerne kennenlernen, ich bin gleichgeschlechtlich orientiert\n"+
			 " *** DRINGENDE HINWEISE ****\n"+
			 "DU hast mich zugeparkt, ich komme hier nicht raus!\n"+
			 "Dein Wagen steht im Weg, bitte setze in weg!\n"+
			 "Ich muss dringend los und dein Auto steht im Weg!\n"+
			 "Dein Auto rollt, du hast wohl deine Bremse nicht angezogen \n"+
			 "Ich finde es sehr unangenehm, dass du so dicht auffährst!\n"+
			 "Deine Scheinwerfer blenden sehr stark\n"+
			 "Deine Auto erzeugt stark riechendes Abgas\n"+
			 
			
			 "*** ERLEDIGEN ***\n"+
			 "Kannst du vorbeifahren bei ... \n"+
			 "Kannst du folgendes abholen: ... \n"+
			 "Kannst du folgendes kaufen: ... \n"+
			 "Kannst du die Kinder abholen \n" +

			 "*** FAHRSERVICE ***\n"+
			 "Bitte fahre zu Adresse:    \n"+
			 "Bitte fahre zu:   \n"+
			 "Bitte hole ab:   \n"+
			 "es sind mehr als 4 Personen\n"+
			 "es gibt viel Gepäck\n"+
			 
			 "*** ANKOMMEN ***\n"+
			 "Ich bin da !\n"+
			 "Ich bin sofort da !\n"+
			 "Ich bin in drei Minuten da\n"+
			 "Ich bin in 5 Minuten da\n"+
			 "Ich bin in 10 Minuten da\n"+
			 "Ich bin in 15 Minuten da\n"+
			 "Ich komme an um : \n"+
			 
			 
			 " **** LOSFAHREN ***\n"+
			 "Ich fahre sofort los\n"+
			 "Ich bin schon unterwegs\n"+
			 "Ich bin schon lange unterwegs\n"+
			 
			 
			 " **** Verspätung ***\n"+
			 "Ich steh im Stau\n"+
			 "Ich komme 5 Minuten später\n"+
			 "Ich komme 15 Minuten später\n"+
			 "ich komme 30 Minuten später\n"+
			 "ich komme 60 Minuten später\n"
;
	 

	
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        DryvUtil U=new DryvUtil();

        // The array has room for 60 rows. A text with more lines than that makes the assignment in
        // the loop throw ArrayIndexOutOfBoundsException.
        Integer MAx_FRIEND_ENTRIES = 60;
        
        String[] entries = new String[MAx_FRIEND_ENTRIES];

        // With 55 rows in use, the last 5 slots keep whatever U.initStringArray put in them and
        // are shown in the list too.
        U.initStringArray(entries);
        
        
        
    	
    	
        

        
        
        // The text is split on "\n". The final newline produces no extra empty token, so the last
        // row is the last message.
        Scanner FileStringScanner = new Scanner( msgTexte);
        FileStringScanner.useDelimiter("\n");

        String singleLine;
        Integer i=0;
        while (FileStringScanner.hasNext()) {
        	
        	 singleLine=FileStringScanner.next();
        	
        	// Rows are stored in the same order as they appear in the text, so the list shows the
        	// sections in that order.
        	entries[i]=singleLine;
        	i=i+1;
        	
        	
        } 
        
        FileStringScanner.close();
        
        
        
        
        // Use our own list adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, R.layout.textelayout, R.id.label, entries);
        // Every row uses the textelayout layout, with its text placed in the view whose id is
        // label.
        setListAdapter(adapter);
    }
    
    

    
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // The adapter holds only Strings, so the cast cannot fail. A heading row or a filler slot
        // is passed on just like a message.
        Object o = this.getListAdapter().getItem(position);
        String keyword = (String) o;
        
        // hand the chosen text over to the SMS screen
        DryvUtil.setCurrText(keyword);
        
    	Intent in2 = new Intent(this,KfzSmsActivity.class);
    	
    	startActivity(in2);
       
    }
    
    
    
    /**
	 * Reads a private app file into one string; returns "" if it can't be read.
	 */
	public String load_file(String filename) {
		// bufferline is set only after the whole file has been read, so a missing file or a
		// failure partway through returns "" rather than partial text.
		String bufferline="";
		// Every line read gets the platform line separator appended, so the result ends with one
		// even when the file does not.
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
			// The reader is closed in finally, so it is released whether reading succeeded or
			// failed.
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



}
