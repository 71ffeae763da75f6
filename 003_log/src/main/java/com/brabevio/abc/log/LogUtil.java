/*
 * Routes log calls from any process of the app to one logging thread in the main process, which
 * writes each entry through Xlog and, in debug mode, appends it to LogCache. The static Log*
 * methods capture the caller's file, line and method and wrap them with the tag and content in a
 * serializable LogEntity. In the main process the entity is posted straight to the handler; in
 * other processes it is sent as a package-scoped broadcast that the main process's receiver posts
 * to the handler. initXlog must run in each process first: it decides whether that process is the
 * main one, loads and periodically saves the cache, registers the receiver and opens Xlog.
 */
package com.brabevio.abc.log;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUtil {

    /**
     * Read on the logging thread each time an entry is printed, so setDebug also changes entries
     * still queued; the Xlog settings, however, are chosen only when initXlog runs.
     */
    private boolean debug = true;
    /**
     * The one thread in the process that runs every printed entry, cache read and periodic save,
     * in posting order, so none of them overlap.
     */
    private static HandlerThread logThread = new HandlerThread("LogUtil");
    private static Handler handler = null;

    /**
     * Runs once, on the first getInstance call; it starts the thread and sets the static handler,
     * which must exist before anything is posted.
     */
    private LogUtil() {
        logThread.start();
        handler = new Handler(logThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // An error while printing is reported through CrashReport rather than ending the
                // logging thread.
                try {
                    if (msg.obj instanceof LogEntity) {
                        ((LogEntity) msg.obj).printLog(debug);
                    }
                } catch (Throwable e) {
                    CrashReport.postCatchedException(e);
                }
            }
        };
    }

    /**
     * Queued behind pending entries, so the cursors land on the newest line that has been cached
     * by the time it runs.
     */
    public void startReadLog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogCache.getInstace().startReadlog();
            }
        });
    }

    public void stopReadLog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogCache.getInstace().closeLog();
            }
        });
    }

    /**
     * The page read and the callback both run on the logging thread, and the callback gets a copy
     * of the page.
     */
    public void getNextPage(final int pageSize, final ReadLogCallback readLogCallback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<String> result = new ArrayList<String>();
                result.addAll(LogCache.getInstace().readNextPage(pageSize));

                readLogCallback.onLogResult(result);
            }
        });

    }

    public void getPrevPage(final int pageSize, final ReadLogCallback readLogCallback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<String> result = new ArrayList<String>();
                result.addAll(LogCache.getInstace().readPrevPage(pageSize));

                readLogCallback.onLogResult(result);
            }
        });
    }

    private File file;
    /**
     * Saves the cache and posts itself again every 2000 ms, for as long as file is set.
     */
    private Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {
            if (file != null) {
                LogCache.getInstace().save(file);
                handler.postDelayed(this, 2000);
            }
        }
    };

    private Application application;

    /**
     * Must run once per process before logging; outside the main process it only records the
     * application and the process name that broadcasts use.
     */
    public void initXlog(Application application) {
        this.application = application;
        processName = getProcessName(application);

        // The main process is the one whose name equals the package name; only that process keeps
        // the cache, the receiver and Xlog.
        if (TextUtils.equals(application.getPackageName(), processName)) {
            isMainProcess = true;
            file = new File(new File(application.getFilesDir(), "logCache"), "log").getAbsoluteFile();
            // On first run this creates the directory and an empty file; init then fails to read
            // the empty file and only logs the failure.
            if (!file.exists()) {
                try {
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (file != null) {
                LogCache.getInstace().init(file);
                // The first save happens two seconds after loading, and later saves follow every
                // two seconds.
                handler.postDelayed(saveRunnable, 2000);
            }

            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only LogEntity extras are accepted; the sender's process name is attached so
                    // that printLog prefixes the line with it.
                    if (intent.hasExtra("extra") && intent.getSerializableExtra("extra") instanceof LogEntity) {
                        Message message = handler.obtainMessage();
                        LogEntity logEntity = (LogEntity) intent.getSerializableExtra("extra");
                        logEntity.processName = intent.getStringExtra("processName");
                        message.obj = logEntity;
                        message.sendToTarget();
                    }
                }
            };
            // Other processes of the app share its uid, so a receiver not exported to other apps
            // still gets their entries.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                application.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
            } else {
                application.registerReceiver(receiver, new IntentFilter(action));
            }
            // Xlog writes under files/xlog with the file prefix "log", apart from the cache file
            // under files/logCache.
            final String logPath = new File(application.getFilesDir(), "xlog").getAbsolutePath();
            final String logFileName = "log";
            // init xlog
            if (debug) {
                // Debug mode opens Xlog with a different level argument and mirrors its output to
                // the console.
                Xlog.open(true, 0, 0, "", logPath, logFileName, "");
                Xlog.setConsoleLogOpen(true);
            } else {
                Xlog.open(true, 2, 0, "", logPath, logFileName, "");
                Xlog.setConsoleLogOpen(false);
            }
            // Sends the Log.* calls made in LogEntity.printLog to this Xlog instance.
            Log.setLogImp(new Xlog());
        }
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }


    private void printLog(LogLevel logLevel, String content) {

    }

    /**
     * The holder class creates the instance, and so starts the logging thread, on first use.
     */
    public static LogUtil getInstance() {
        return LogUtil.Instance.instance;
    }

    private static class Instance {
        static LogUtil instance = new LogUtil();
    }


    /**
     * Each Log* method must be called directly by the code being logged, because getHeaderString
     * reads a fixed stack depth.
     */
    public static void LogObject(String tag, Object object) {
        String header = getHeaderString();
        getInstance().sendMessage(header, LogType.OBJECT, tag, object);
    }


    public static void LogJson(String tag, String message) {
        String header = getHeaderString();
        getInstance().sendMessage(header, LogType.JSON, tag, message);
    }


    public static void LogString(String tag, String message) {
        String header = getHeaderString();
        getInstance().sendMessage(header, LogType.STRING, tag, message);
    }

    public static void LogThrowable(String tag, Throwable throwable) {
        String header = getHeaderString();
        getInstance().sendMessage(header, LogType.THROWABLE, tag, throwable);
    }


    public static void LogNetwork(String tag, String message) {
        String header = getHeaderString();
        getInstance().sendMessage(header, LogType.NETWORK, tag, message);
    }

    /**
     * Sends a KEYPOINT entry, which is logged at error level and cached in debug mode, and at info
     * level otherwise.
     */
    public static void LogE(String tag, String message) {
        String header = getHeaderString();
        getInstance().sendMessage(header, LogType.KEYPOINT, tag, message);
    }

    private boolean isMainProcess = false;
    /**
     * Shared by the senders and the main-process receiver; setPackage limits each broadcast to
     * this package.
     */
    private final String action = "com.tencent.mars.xlog.subprocess.log";
    private String processName = "";


    /**
     * Until initXlog runs, isMainProcess is false and application is null, so entries are dropped
     * in every process.
     */
    private void sendMessage(String header, LogType logType, String tag, String content) {
        LogEntity logEntity = new LogEntity(header, logType, tag, content);

        if (isMainProcess) {
            Message message = handler.obtainMessage();
            message.obj = logEntity;
            message.sendToTarget();
        } else {
            // 跨进程写日志
            if (application != null) {
                Intent intent = new Intent(action);
                intent.putExtra("extra", logEntity);
                intent.putExtra("processName", processName);
                application.sendBroadcast(intent.setPackage(application.getPackageName()));
            }
        }
    }

    /**
     * Uses the same routing for a Throwable, which travels inside the broadcast by Java
     * serialization together with the entity.
     */
    private void sendMessage(String header, LogType logType, String tag, Throwable content) {
        LogEntity logEntity = new LogEntity(header, logType, tag, content);

        if (isMainProcess) {
            Message message = handler.obtainMessage();
            message.obj = logEntity;
            message.sendToTarget();
        } else {
            if (application != null) {
                Intent intent = new Intent(action);
                intent.putExtra("extra", logEntity);
                intent.putExtra("processName", processName);
                application.sendBroadcast(intent.setPackage(application.getPackageName()));
            }
        }
    }

    private void sendMessage(String header, LogType logType, String tag, Object content) {
        // Objects are turned into text here, in the sending process, so only a String crosses
        // processes; a null object becomes "null".
        LogEntity logEntity = new LogEntity(header, logType, tag, String.valueOf(content));

        if (isMainProcess) {
            Message message = handler.obtainMessage();
            message.obj = logEntity;
            message.sendToTarget();
        } else {
            if (application != null) {
                Intent intent = new Intent(action);
                intent.putExtra("extra", logEntity);
                intent.putExtra("processName", processName);
                application.sendBroadcast(intent.setPackage(application.getPackageName()));
            }
        }
    }


    /**
     * Builds a prefix such as "[ (Main.java:42)#OnCreate ] " from the frame of the code that
     * called a Log* method.
     */
    private static String getHeaderString() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();

        // Index 4 skips the stack-walking frames, this method and the Log* method; a call from any
        // other depth picks a different frame.
        String fileName = sts[4].getFileName();
        String methodName = sts[4].getMethodName();
        int lineNumber = sts[4].getLineNumber();
        // Capitalises the first letter: "onCreate" becomes "OnCreate". An empty method name would
        // throw.
        String upperFirstMethod = methodName.substring(0, 1).toUpperCase() + methodName.substring(1);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[ ")
                .append("(").append(fileName).append(":").append(lineNumber).append(")").append("#").append(upperFirstMethod)
                .append(" ] ");

        return stringBuilder.toString();
    }


    /**
     * Carries one log call to the logging thread, possibly across processes, so every field must
     * be serializable; content is set for text entries and throwable only for THROWABLE entries.
     */
    private static class LogEntity implements Serializable {

        /**
         * Set only by the receiver, for entries from other processes; it stays null for entries
         * logged in the main process.
         */
        private String processName;

        private String header;
        private LogType logType;
        private String tag;
        private String content;
        private Throwable throwable;

        public LogEntity(String header, LogType logType, String tag, String content) {
            this.tag = tag;
            this.header = header;
            this.logType = logType;
            this.content = content;
        }

        public LogEntity(String header, LogType logType, String tag, Throwable throwable) {
            this.header = header;
            this.logType = logType;
            this.tag = tag;
            this.throwable = throwable;
        }


        /**
         * In debug mode every type is cached, STRING and OBJECT at D and the rest at E; otherwise
         * nothing is cached, and STRING and OBJECT entries are not written at all.
         */
        public void printLog(boolean debug) {
            if (!TextUtils.isEmpty(processName)) {
                header = "[" + processName + "]" + header;
            }

            if (logType == LogType.KEYPOINT) {
                if (debug) {
                    Log.e(tag, header + content);
                    LogCache.getInstace().appendLog("E", tag, header + content);
                } else {
                    Log.i(tag, header + content);
                }
            } else if (logType == LogType.NETWORK) {
                if (debug) {
                    Log.e(tag, header + content);
                    LogCache.getInstace().appendLog("E", tag, header + content);
                } else {
                    Log.d(tag, header + content);
                }
            } else if (logType == LogType.THROWABLE) {
                if (debug) {
                    Log.e(tag, header + android.util.Log.getStackTraceString(throwable));
                    LogCache.getInstace().appendLog("E", tag, header + android.util.Log.getStackTraceString(throwable));
                } else {
                    Log.w(tag, header + android.util.Log.getStackTraceString(throwable));
                    // Outside debug mode, throwables are also reported through CrashReport as
                    // caught exceptions.
                    CrashReport.postCatchedException(throwable);
                }
            } else if (logType == LogType.STRING) {
                if (debug) {
                    Log.d(tag, header + content);
                    LogCache.getInstace().appendLog("D", tag, header + content);
                }
            } else if (logType == LogType.JSON) {
                if (debug) {
                    Log.e(tag, header + printJson(content));
                    LogCache.getInstace().appendLog("E", tag, header + printJson(content));
                } else {
                    Log.d(tag, header + printJson(content));
                }
            } else if (logType == LogType.OBJECT) {
                if (debug) {
                    Log.d(tag, header + content);
                    LogCache.getInstace().appendLog("D", tag, header + content);
                }
            }
        }


        /**
         * Pretty-prints with a 4-space indent when the text starts with "{" or "[" and parses;
         * anything else, including invalid JSON, is returned unchanged. A null string throws a
         * NullPointerException, which reaches the handler's catch.
         */
        private String printJson(String object) {
            String json;
            try {
                if (object.startsWith("{")) {
                    JSONObject jsonObject = new JSONObject(object);
                    json = jsonObject.toString(JSON_INDENT);
                } else if (object.startsWith("[")) {
                    JSONArray jsonArray = new JSONArray(object);
                    json = jsonArray.toString(JSON_INDENT);
                } else {
                    json = object;
                }
            } catch (JSONException e) {
                json = object;
            }

            return json;
        }


        private static final int JSON_INDENT = 4;

    }

    /**
     * Finds this process's name by matching its pid among the running app processes; if nothing
     * matches, it returns an empty string, which never equals the package name, so that process is
     * treated as secondary.
     */
    private String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
                break;
            }
        }

        return TextUtils.isEmpty(processName) ? "" : processName;
    }
}
