/*
 * Static logging facade that prints messages to logcat when enabled and, on request, appends them
 * to a per-day file. Every public overload funnels into write, which drops null messages and hands
 * file writes to a single-thread pool so callers never block on disk. It then prints to logcat if
 * the shared enabled flag is set. The enabled flag and tag are process-wide static state changed
 * by setEnabled and setTag.
 */
package app.log;

import android.util.Log;

import app.core.ThreadPools;
import app.core.TimeUtils;
import app.filecache.LogFileCache;

public class Logger {
    /**
     * Off by default, so nothing reaches logcat until setEnabled(true); file writes do not depend
     * on it.
     */
    private static boolean enabled = false;
    private static String tag = "SdkLogger";

    private Logger() {}

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    /**
     * Errors are saved to file by default, unlike info and debug.
     */
    public static void error(String msg) {
        write(Log.ERROR, msg, true);
    }

    public static void info(String msg) {
        write(Log.INFO, msg, false);
    }

    public static void setTag(String tag) {
        Logger.tag = tag;
    }


    public static void debug(String msg) {
        write(Log.DEBUG, msg, false);
    }

    public static void error(String msg, Boolean saveToFile) {
        write(Log.ERROR, msg, saveToFile);
    }

    public static void info(String msg, Boolean saveToFile) {
        write(Log.INFO, msg, saveToFile);
    }

    public static void debug(String msg, Boolean saveToFile) {
        write(Log.DEBUG, msg, saveToFile);
    }

    private static void write(int level, String msg, Boolean saveToFile) {
        if (msg == null) {
            return;
        }
        if (saveToFile) {

            String levelString = "";
            switch (level) {
                case Log.DEBUG:
                    levelString="debug";
                    break;
                case Log.INFO:
                    levelString="info";
                    break;
                case Log.ERROR:
                    levelString="error";
                    break;
            }
            final String levelName = levelString;
            ThreadPools.getSinglePool().execute(new Runnable() {
                public void run() {
                    // The day is formatted as yyyyMMdd when the task runs, not when write was
                    // called.
                    String date = TimeUtils.formatInShanghai(TimeUtils.currentTimeMillis(), "yyyyMMdd");
                    LogFileCache.getInstance().writeText(levelName,date,msg,true);
                }
            });
        }
        if (enabled) {
            // Always logs at debug priority; the level only picks the file label.
            Log.d(tag, msg);
        }
    }

}
