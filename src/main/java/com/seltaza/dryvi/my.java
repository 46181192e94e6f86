/*
 * Shows short toasts from any class through the static mainAct context, which must be set before
 * toast is called.
 */
package com.seltaza.dryvi;

import android.content.Context;
import android.widget.Toast;

public class my {
public static Context mainAct;

public static void toast(String msg) {
	Toast toast = Toast.makeText(mainAct, msg, Toast.LENGTH_SHORT);
	toast.show();
	
	
  }
}
