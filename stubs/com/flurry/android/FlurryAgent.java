/*
 * Stand-in for Flurry analytics (the served versions lack onStartSession(Context, String)): keeps
 * the session state and the events logged, and sends nothing.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class FlurryAgent {

    private static String apiKey;
    private static boolean sessionActive;
    private static final List<String> events = new ArrayList<>();

    public static synchronized boolean isSessionActive() {
        return sessionActive;
    }

    public static synchronized void onStartSession(Context context, String key) {
        sessionActive = true;
    }

    public static synchronized void onEndSession(Context context) {
        sessionActive = false;
    }

    /**
     * Events stay in this list and are never sent, unlike Flurry, which reports them.
     */
    public static synchronized void logEvent(String eventId) {
        events.add(eventId);
    }

    /** The events logged so far, oldest first. */
    public static synchronized List<String> getLoggedEvents() {
        return new ArrayList<>(events);
    }

    public static synchronized String getApiKey() {
        return apiKey;
    }

    public static class Builder {
        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        public void build(Context context, String key) {
            synchronized (FlurryAgent.class) {
                apiKey = key;
            }
        }
    }
}
