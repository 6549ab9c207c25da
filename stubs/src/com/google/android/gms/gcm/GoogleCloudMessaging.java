// Stand-in for Play services' com.google.android.gms.gcm.GoogleCloudMessaging (play-services-gcm
// is not served by any registry). With no push service here, register() hands out a registration
// token made from the app's package and the sender ids, the same for each call.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

    private final String packageName;

    private GoogleCloudMessaging(Context context) {
        packageName = context.getPackageName();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        return "gcm:" + packageName + ":" + String.join(",", senderIds);
    }
}
