package com.tencent.bugly.crashreport;

/**
 * Stand-in for the crash-report service, which is not rebuilt here: a caught exception's stack
 * trace goes to android.util.Log.
 */
public class CrashReport {
    public static void postCatchedException(Throwable throwable) {
        android.util.Log.e("CrashReport", android.util.Log.getStackTraceString(throwable));
    }
}
