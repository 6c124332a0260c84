/*
 * Stand-in for Google's InstanceID (not served): one token per sender and scope, made once and
 * kept in the app's preferences.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID {

    private final SharedPreferences tokens;

    private InstanceID(Context context) {
        tokens = context.getSharedPreferences("com.google.android.gms.iid.tokens", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    /**
     * Makes a random token locally and keeps it per sender and scope; the real InstanceID fetches
     * the token from Google's servers and can throw IOException.
     */
    public String getToken(String authorizedEntity, String scope, Bundle options) {
        synchronized (InstanceID.class) {
            return token(authorizedEntity + "|" + scope);
        }
    }

    private String token(String key) {
        String token = tokens.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            tokens.edit().putString(key, token).commit();
        }
        return token;
    }
}
