// Stand-in for aSmack's org.jivesoftware.smack.SmackAndroid (aSmack is not served by any registry;
// Smack 4.0.7 from Maven Central has no such class). On a plain JVM Smack configures itself when
// its classes load, so init() has nothing Android-specific left to set up.
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {

    private static SmackAndroid instance;

    private SmackAndroid() {
    }

    public static synchronized SmackAndroid init(Context context) {
        if (instance == null) {
            instance = new SmackAndroid();
        }
        return instance;
    }
}
