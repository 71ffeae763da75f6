/*
 * Routes AppNotifier messages, on the main thread, to per-dispatcher lists of one-shot
 * MessageFilters. One static main-looper Handler is registered with AppNotifier when the class
 * loads. For each message it walks every dispatcher's filters, runs the task of each filter whose
 * UUID matches, and removes that filter. register and unRegister(MessageFilter) post their list
 * changes to the same handler, so filter lists change only on the main thread. clearMessageFilter
 * and unRegister(AppNotifier) drop an instance's whole entry directly from the calling thread.
 */
package com.brabevio.abc.dispatcher;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brabevio.abc.dispatcher.entity.MessageFilter;
import com.brabevio.abc.dispatcher.interf.IMessageDispatcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class MessageDispatcher implements IMessageDispatcher {
    static Handler handler;

    /**
     * A ConcurrentHashMap, so removals from other threads do not break the main-thread iteration
     * over its keys.
     */
    static Map<MessageDispatcher, List<MessageFilter>> messageDispatcherListHashMap;

    static {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                Iterator<MessageDispatcher> messageDispatcherIterator = messageDispatcherListHashMap.keySet().iterator();
                while (messageDispatcherIterator.hasNext()) {
                    MessageDispatcher messageDispatcher = messageDispatcherIterator.next();

                    List<MessageFilter> messageFilters = messageDispatcherListHashMap.get(messageDispatcher);
                    // get returns null when another thread removed this key after the iterator saw
                    // it; such keys are skipped.
                    if (messageFilters == null) {
                        messageDispatcherListHashMap.remove(messageDispatcher);
                        continue;
                    }

                    Iterator<MessageFilter> iterator = messageFilters.iterator();

                    while (iterator.hasNext()) {
                        MessageFilter messageFilter = iterator.next();

                        if (messageFilter.compare(msg)) {

                            // The task receives the entity's response cast to T, which is null for
                            // a work task that threw.
                            messageFilter.getFilterTask().onExcute(messageFilter.getResult(msg));
                            // Removing through the iterator keeps the ArrayList iteration valid.
                            // The posted unRegister then finds the filter gone and only drops the
                            // list if it is now empty.
                            iterator.remove();
                            messageDispatcher.unRegister(messageFilter);
                        }

                    }

                }


            }
        };
        // One observer for the whole class, shared by every dispatcher instance.
        AppNotifier.instance().registerObserver(handler);
        messageDispatcherListHashMap = new ConcurrentHashMap<>();


    }


    /**
     * Starts true. unRegister(AppNotifier) clears it to stop filters being added.
     */
    private AtomicBoolean attached = new AtomicBoolean(true);


    @Override
    public void register(final MessageFilter messageFilter) {
        if (!attached.get()) {
            return;
        }
        // A notification already queued on the handler ahead of this runnable is matched before
        // the filter exists, so this filter misses it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // unRegister(AppNotifier) may have run after this was posted.
                if (!attached.get()) {
                    return;
                }
                if (!messageDispatcherListHashMap.containsKey(MessageDispatcher.this)) {
                    messageDispatcherListHashMap.put(MessageDispatcher.this, new ArrayList<MessageFilter>());
                }
                messageDispatcherListHashMap.get(MessageDispatcher.this).add(messageFilter);
            }
        });

    }

    @Override
    public void unRegister(final MessageFilter messageFilter) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Drops the instance's entry once its last filter is gone, so the static map does
                // not keep idle dispatchers.
                if (messageDispatcherListHashMap.containsKey(MessageDispatcher.this)) {
                    List<MessageFilter> messageFilters = messageDispatcherListHashMap.get(MessageDispatcher.this);
                    messageFilters.remove(messageFilter);
                    if (messageFilters.isEmpty()) {

                        messageDispatcherListHashMap.remove(MessageDispatcher.this);

                    }
                }

            }
        });

    }


    /**
     * Removes all pending filters at once without posting. attached stays as it was, so later
     * register calls still work.
     */
    public void clearMessageFilter() {

        if (messageDispatcherListHashMap.containsKey(this)) {
            messageDispatcherListHashMap.remove(this);
        }

    }


    /**
     * Only re-enables registration; filters cleared earlier are not restored.
     */
    public void register(AppNotifier appNotifier) {
        attached.set(true);
    }

    /**
     * Blocks new registrations, including ones already posted, and drops every filter of this
     * instance.
     */
    public void unRegister(AppNotifier appNotifier) {

        attached.set(false);
        if (messageDispatcherListHashMap.containsKey(this)) {
            messageDispatcherListHashMap.remove(this);
        }

    }

}
