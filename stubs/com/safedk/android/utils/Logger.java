// Stand-in for SafeDK's Logger (the ad-SDK monitor that instruments the app): logs the line it is given.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
