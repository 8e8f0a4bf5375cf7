/*
 * Stand-in for Google Cloud Messaging, an outside push service that can't be had here: the members this
 * app calls. register() hands out a registration id made from the app id and the sender id.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) throws IOException {
        return context.getPackageName() + ":" + String.join(",", senderIds);
    }
}
