/* Stand-in for Flurry analytics: the session listener type the app holds a field of. */
package com.flurry.android;

public interface FlurryAgentListener {
}
