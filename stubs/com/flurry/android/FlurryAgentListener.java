/* Stand-in for Flurry analytics: told when a session starts. */
package com.flurry.android;

public interface FlurryAgentListener {
    void onSessionStarted();
}
