package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Stand-in for the xlog library's Xlog, which no registry here serves: writes each line at or above
 * the level given to open as plain text to the file named there, and to android.util.Log while the
 * console is open. Level 0 keeps every line, 1 drops verbose, 2 also debug, and so on.
 */
public class Xlog implements Log.LogImp {
    private static final String LEVELS = "  VDIWEA";

    private static int level = 0;
    private static File file = null;
    private static boolean consoleLogOpen = false;

    /**
     * Ignores mode, cacheDir and pubKey; real Xlog adds a date and .xlog to namePrefix.
     */
    public static synchronized void open(boolean isLoadLib, int level, int mode, String cacheDir,
                                         String logDir, String namePrefix, String pubKey) {
        Xlog.level = level;
        new File(logDir).mkdirs();
        file = new File(logDir, namePrefix);
    }

    public static synchronized void setConsoleLogOpen(boolean open) {
        consoleLogOpen = open;
    }

    @Override
    public void log(int priority, String tag, String message) {
        synchronized (Xlog.class) {
            if (priority - android.util.Log.VERBOSE < level) {
                return;
            }
            if (consoleLogOpen) {
                android.util.Log.println(priority, tag, message);
            }
            if (file != null) {
                try (Writer writer = new FileWriter(file, true)) {
                    writer.write("[" + LEVELS.charAt(priority) + "]" + tag + ": " + message + "\n");
                } catch (IOException e) {
                    android.util.Log.e("Xlog", "cannot write " + file, e);
                }
            }
        }
    }
}
