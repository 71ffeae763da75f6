/*
 * Broadcasts notification entities to every registered Android Handler as messages whose what is
 * TYPE_APP_NOTIFY. Handlers are held only through weak references in one static list. Any handler
 * that has been garbage collected is pruned during the next register, unregister or notify pass.
 * All three passes lock that list, so they run one at a time across threads.
 */
package com.brabevio.abc.dispatcher;

import android.os.Handler;
import android.os.Message;

import com.brabevio.abc.dispatcher.interf.INotifyEntity;
import com.brabevio.abc.log.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppNotifier {
    private static final String TAG = AppNotifier.class.getSimpleName();
    /**
     * The value MessageFilter checks to recognise these notifications; it evaluates to 4097.
     */
    public static final int TYPE_APP_NOTIFY = 1024 * 4 + 1;

    private AppNotifier() {
    }

    static class Instance {
        static AppNotifier instance = new AppNotifier();
    }

    public static AppNotifier instance() {
        return Instance.instance;
    }

    private static class ObServer {
        WeakReference<Handler> handlerWeakReference;

        ObServer(Handler handler) {
            handlerWeakReference = new WeakReference<Handler>(handler);
        }
    }

    /**
     * Shared by every caller and guarded by synchronizing on the list object itself.
     */
    private static List<ObServer> obServers = new ArrayList<ObServer>();

    public void registerObserver(Handler handler) {
        synchronized (obServers) {
            Iterator<ObServer> obServerIterator = obServers.iterator();
            while (obServerIterator.hasNext()) {
                ObServer obServer = obServerIterator.next();
                Handler hand = obServer.handlerWeakReference.get();
                // Also removes an earlier entry for the same handler, so registering it twice
                // leaves one entry and one delivery per notification.
                if (hand == null || hand.equals(handler)) {
                    obServerIterator.remove();
                }
            }
            obServers.add(new ObServer(handler));
        }
    }

    /**
     * Removes the given handler and every entry whose handler has already been collected.
     */
    public void unRegistrObserver(Handler handler) {
        synchronized (obServers) {
            Iterator<ObServer> obServerIterator = obServers.iterator();
            while (obServerIterator.hasNext()) {
                ObServer obServer = obServerIterator.next();
                Handler hand = obServer.handlerWeakReference.get();
                if (hand == null || hand.equals(handler)) {
                    obServerIterator.remove();
                }
            }
        }
    }

    public void notify(INotifyEntity requestEntity) {
        // Frame 3 is read as the code that called notify, which depends on how many frames the
        // runtime puts above it.
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        String fileName = trace[3].getFileName();
        String methodName = trace[3].getMethodName();
        int lineNumber = trace[3].getLineNumber();
        // Capitalises the first letter for the log, e.g. "onData" becomes "OnData".
        methodName = methodName.substring(0, 1).toUpperCase()
                + methodName.substring(1);
        StringBuilder sb = new StringBuilder();
        // Produces text like "[ (Foo.java:42)#OnData ] ".
        sb.append("[ (").append(fileName).append(":").append(lineNumber)
                .append(")#").append(methodName).append(" ] ");
        LogUtil.LogE(TAG, "收到消息:来自------------>" + sb.toString());
        synchronized (obServers) {
            Iterator<ObServer> obServerIterator = obServers.iterator();
            while (obServerIterator.hasNext()) {
                ObServer obServer = obServerIterator.next();
                Handler hand = obServer.handlerWeakReference.get();
                if (hand == null) {
                    obServerIterator.remove();
                } else {
                    // obtainMessage targets this handler, so the entity is handled on that
                    // handler's thread. The same entity object goes to every observer.
                    Message msg = hand.obtainMessage();
                    msg.obj = requestEntity;
                    msg.what = TYPE_APP_NOTIFY;
                    msg.sendToTarget();
                }
            }
        }
    }
}
