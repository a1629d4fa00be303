/*
 * Stand-in for the JavaPOS-for-Android context holder, which no registry serves: it keeps the
 * application's Context for the services that need one (files directory, Wi-Fi Direct).
 */
package jpos;

import android.content.Context;

public final class JavaPOSContext {

    private static final JavaPOSContext instance = new JavaPOSContext();

    private volatile Context context;

    private JavaPOSContext() {
    }

    public static JavaPOSContext getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
