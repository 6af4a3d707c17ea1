// Stand-in for Facebook's com.facebook.appevents.AppEventsLogger: the facebook-core versions that
// would load here send events to Facebook's servers. Events are kept in memory and written to the
// log.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Records app events. Each kept event is its parameters plus "_eventName" and "_valueToSum", as
 * Facebook sends them.
 */
public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";
    private static final List<Bundle> events = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Bundle event = parameters == null ? new Bundle() : new Bundle(parameters);
        event.putString("_eventName", eventName);
        event.putDouble("_valueToSum", valueToSum);
        synchronized (events) {
            events.add(event);
        }
        Log.d(TAG, "event " + event);
    }
}
