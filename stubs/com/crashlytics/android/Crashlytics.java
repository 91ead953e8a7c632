/*
 * Stand-in for the Crashlytics crash-reporting service, which no registry here serves. It keeps
 * the one call that MainActivity makes and reports nothing anywhere: it only logs that it started.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

    public static void start(Context context) {
        Log.i("Crashlytics", "Crashlytics started for " + context.getPackageName());
    }
}
