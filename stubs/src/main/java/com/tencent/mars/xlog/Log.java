package com.tencent.mars.xlog;

/**
 * Stand-in for the xlog library's Log, which no registry here serves: each line goes to the LogImp
 * set by setLogImp, or to android.util.Log before one is set. Levels are android.util.Log's
 * priorities.
 */
public class Log {

    public interface LogImp {
        void log(int priority, String tag, String message);
    }

    private static volatile LogImp logImp = null;

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    public static void e(String tag, String message) {
        log(android.util.Log.ERROR, tag, message);
    }

    public static void w(String tag, String message) {
        log(android.util.Log.WARN, tag, message);
    }

    public static void i(String tag, String message) {
        log(android.util.Log.INFO, tag, message);
    }

    public static void d(String tag, String message) {
        log(android.util.Log.DEBUG, tag, message);
    }

    private static void log(int priority, String tag, String message) {
        LogImp imp = logImp;
        if (imp == null) {
            android.util.Log.println(priority, tag, message);
        } else {
            imp.log(priority, tag, message);
        }
    }
}
