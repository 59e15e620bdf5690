/*
 * Holds a process-wide debug flag and the application Context in static fields; the context stays
 * null until setAppContext runs, and other utilities read it from here.
 */
package app.core;

import android.content.Context;

/**
 * app全局Info
 */
public class AppContext {
    private static boolean debugMode = false;
    private static volatile Context appContext = null;

    private AppContext() {

    }

    public static void setDebugMode(boolean b) {
        debugMode = b;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context appContext) {
        if (AppContext.appContext != appContext) {
            AppContext.appContext = appContext;
        }
    }


}
