/* Stand-in for Google Cloud Messaging (not served): keeps the topics each token subscribes to. */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GcmPubSub {

    private static GcmPubSub instance;
    private final Map<String, Set<String>> topics = new HashMap<>();

    public static synchronized GcmPubSub getInstance(Context context) {
        if (instance == null) instance = new GcmPubSub();
        return instance;
    }

    /**
     * Records the topic in memory only; the real GcmPubSub sends the subscription to the GCM
     * servers and can throw IOException.
     */
    public synchronized void subscribe(String registrationToken, String topic, Bundle extras) {
        if (registrationToken == null || !topic.startsWith("/topics/")) throw new IllegalArgumentException("Invalid topic: " + topic);
        if (!topics.containsKey(registrationToken)) topics.put(registrationToken, new HashSet<String>());
        topics.get(registrationToken).add(topic);
    }

    /** The topics a token is subscribed to. */
    public synchronized Set<String> getTopics(String registrationToken) {
        return topics.containsKey(registrationToken) ? new HashSet<>(topics.get(registrationToken)) : new HashSet<String>();
    }
}
