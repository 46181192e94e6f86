/*
 * Receives GCM push messages and turns each one into an on-screen message and a system
 * notification, while registration, unregistration and errors are only logged or shown. onMessage
 * reads the "price" extra and passes it to CommonUtilities.displayMessage and then to
 * generateNotification, which posts a notification that opens KfzSmsActivity. The file helpers
 * work on the app's private storage: save2file appends, clear_file replaces the content with one
 * newline, and load_file reads everything back.
 */
package com.seltaza.dryvi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class GCMIntentService extends GCMBaseIntentService {
		 
	    private static final String TAG = "GCMIntentService2";
	 
	    /**
	     * The base constructor gets the sender id whose messages this service accepts.
	     * LoginActivity passes the same string to GCMRegistrar.register, so both must change
	     * together.
	     */
	    public GCMIntentService() {
	    	//register your GCM sender id
	        super("YOUR_GCM_SENDER_ID");
	    }	 
	    
	    @Override
	    protected void onRegistered(Context context, String registrationId) {
	        Log.i(TAG, "Device registered: regId = " + registrationId);
	        CommonUtilities.displayMessage(context, "Your device registred with GCM");
	    }
	 
	    @Override
	    protected void onUnregistered(Context context, String registrationId) {
	        Log.i(TAG, "Device unregistered");
	    }
	    public void toast( String text){        	
        	Toast.makeText(getApplicationContext(),
        			text, Toast.LENGTH_SHORT).show();
        	}
	    
	    @Override
	    protected void onMessage(Context context, Intent intent) {
	        Log.i(TAG, "Received message");
	        
	        // The payload travels in the "price" extra, and this one string feeds both
	        // displayMessage and the notification text.
	        String message = intent.getExtras().getString("price");
	        CommonUtilities.displayMessage(context, message);
	        // notifies user
	        generateNotification(context, message);
	    }
 
	    @Override
	    protected void onDeletedMessages(Context context, int total) {
	        Log.i(TAG, "Received deleted messages notification");
	    }
	 
	    @Override
	    public void onError(Context context, String errorId) {
	        Log.i(TAG, "Received error: " + errorId);
	    }
 
	    @Override
	    protected boolean onRecoverableError(Context context, String errorId) {
	        // log message
	        Log.i(TAG, "Received recoverable error: " + errorId);
	        return super.onRecoverableError(context, errorId);
	    }
	     
	    
	    /**
	     * Create a notification to inform the user that server has sent a message.
	     */
	    private static void generateNotification(Context context, String message) {
	    	
	        int icon = R.drawable.app_neutral;
	        long when = System.currentTimeMillis();
	        NotificationManager notificationManager = (NotificationManager)
	                context.getSystemService(Context.NOTIFICATION_SERVICE);
	        // strip the ">>>" markers from the text
	        message = message.replace(">>>", "");
	        // Only the notification sees the stripped text, since displayMessage in onMessage
	        // already got the unchanged string. For example, ">>>12,50" appears here as "12,50".
	        Notification notification = new Notification(icon, message, when);
	         
	        String title = "DRYV IM";
	         
	        Intent notificationIntent = new Intent(context, KfzSmsActivity.class);
	        // set intent so it does not start a new activity
	        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
	                Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        // CLEAR_TOP plus SINGLE_TOP brings an existing KfzSmsActivity to the front. Request
	        // code 0 with flags 0 makes every notification share the same pending intent.
	        PendingIntent intent =
	                PendingIntent.getActivity(context, 0, notificationIntent, 0);
	        notification.setLatestEventInfo(context, title, message, intent);
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;
	          // play the default sound and vibrate the mobile phone
	          notification.defaults|=Notification.DEFAULT_SOUND;
	          notification.defaults|=Notification.DEFAULT_VIBRATE;
	        // The id is fixed at 0, so each new message replaces the previous notification instead
	        // of adding another.
	        notificationManager.notify(0, notification);     
	    }
	    
	    
	    
	    public String load_file(String fn) {
			BufferedReader reader = null;
			String line = null;
			StringBuffer lines = null;
			String inputstr="";
			String NL = System.getProperty("line.separator");
			// Every line read gets the platform separator appended, so a file holding "a" and "b"
			// without a final newline comes back as "a\nb\n". inputstr is set only after the loop
			// finishes, so a missing file or a read error returns "".
			try {
				reader = new BufferedReader(new InputStreamReader(this
						.openFileInput(fn)));
				lines = new StringBuffer();
				while ((line = reader.readLine()) != null) {
					lines.append(line + NL);
				}
				inputstr = (lines == null) ? "" : lines.toString();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return inputstr;
		}

	    
	    
	    /**
	     * MODE_APPEND writes after the existing content and creates the file if needed. No
	     * separator is added between calls.
	     */
	    public void save2file(String filename, String stringit) {
			try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput(
						filename, Context.MODE_APPEND))) {
				outputStreamWriter.write(stringit);
				outputStreamWriter.flush();
			} catch (IOException e) {
				Log.e(TAG, "Could not save to " + filename, e);
			}
		}
	    /**
	     * MODE_PRIVATE truncates the file first, so afterwards it holds exactly one newline rather
	     * than nothing. load_file then returns a single line separator.
	     */
	    public void clear_file(String filename) {
			try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput(
						filename, Context.MODE_PRIVATE))) {
				outputStreamWriter.write("\n");
				outputStreamWriter.flush();
			} catch (IOException e) {
				Log.e(TAG, "Could not clear " + filename, e);
			}
		}
}
