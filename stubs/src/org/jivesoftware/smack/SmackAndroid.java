// Stand-in for aSmack's org.jivesoftware.smack.SmackAndroid (aSmack is not served by any registry;
// Smack 4.0.7 from Maven Central has no such class). On a plain JVM Smack configures itself when
// its classes load; init() only names a debugger that logs as text, because an enabled debugger
// otherwise defaults to Smack's Swing window, which a headless host cannot open.
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {

    private static SmackAndroid instance;

    private SmackAndroid() {
    }

    public static synchronized SmackAndroid init(Context context) {
        if (instance == null) {
            if (System.getProperty("smack.debuggerClass") == null) {
                System.setProperty("smack.debuggerClass", "org.jivesoftware.smack.debugger.ConsoleDebugger");
            }
            instance = new SmackAndroid();
        }
        return instance;
    }
}
