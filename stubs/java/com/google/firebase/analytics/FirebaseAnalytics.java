// Stand-in for com.google.firebase.analytics.FirebaseAnalytics: Firebase Analytics needs Google
// Play services and Google's servers. Events are kept in memory and written to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Records logged events while collection is enabled.
 */
public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private boolean collectionEnabled = true;
    private long sessionTimeoutMillis = 30 * 60 * 1000;
    private final List<LoggedEvent> events = new ArrayList<>();

    /** Parameter names, with Firebase's values. */
    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String ITEM_BRAND = "item_brand";
        public static final String START_DATE = "start_date";
    }

    /** Event names, with Firebase's values. */
    public static class Event {
        public static final String BEGIN_CHECKOUT = "begin_checkout";
    }

    /** One logged event. */
    private static final class LoggedEvent {
        final String name;
        final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Kept only for this process, while Firebase keeps this setting across app launches.
     */
    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** Inactivity after which a new session starts, in milliseconds. */
    public void setSessionTimeoutDuration(long milliseconds) {
        // Only stored: no session events are made, while Firebase starts a new session after this
        // much inactivity.
        sessionTimeoutMillis = milliseconds;
    }

    public void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            return;
        }
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        synchronized (events) {
            events.add(new LoggedEvent(name, copy));
        }
        Log.d(TAG, "event " + name + " " + copy);
    }
}
