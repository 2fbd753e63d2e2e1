/*
 * Logs any object's toString at error level under CValues.TAG; the object must not be null.
 */
package com.quavito.conference.helperclasses;

import android.util.Log;

public class Logger {
	public static void log(Object obj)
	{
		Log.e(CValues.TAG, obj.toString());
	}
}
