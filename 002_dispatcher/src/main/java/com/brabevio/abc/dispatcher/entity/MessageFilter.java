/*
 * One-shot match for the notification carrying a given UUID, holding the task to run with its
 * response. compare and getResult accept only messages whose what is AppNotifier.TYPE_APP_NOTIFY
 * and whose obj is an INotifyEntity. MessageDispatcher calls compare, then getResult.
 */
package com.brabevio.abc.dispatcher.entity;

import android.os.Message;

import com.brabevio.abc.dispatcher.AppNotifier;
import com.brabevio.abc.dispatcher.interf.FilterTask;
import com.brabevio.abc.dispatcher.interf.IMessageDispatcher;
import com.brabevio.abc.dispatcher.interf.INotifyEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MessageFilter<T extends BaseResponse> {
    UUID uuid;
    FilterTask<T> filterTask;
    Map<String, Object> filterParams = new HashMap<>();


    public UUID getUuid() {
        return uuid;
    }

    /**
     * Setters return this for chaining, e.g. request(param,
     * type).setFilterTask(task).register(dispatcher).
     */
    public MessageFilter setUuid(UUID uuid) {
        this.uuid = uuid;
        return this;
    }

    public FilterTask<T> getFilterTask() {
        return filterTask;
    }

    public MessageFilter setFilterTask(FilterTask<T> filterTask) {
        this.filterTask = filterTask;
        return this;
    }


    public void register(IMessageDispatcher messageDispatcher) {
        messageDispatcher.register(this);
    }

    @SuppressWarnings("unchecked")
    public T getResult(Message message) {

        if (message.what == AppNotifier.TYPE_APP_NOTIFY && message.obj instanceof INotifyEntity) {
            // The cast is unchecked, so a response of another type only fails where the task uses
            // it as T.
            return (T) ((INotifyEntity) message.obj).getResponse();
        }
        return null;

    }

    public boolean compare(Message message) {

        if (message.what == AppNotifier.TYPE_APP_NOTIFY && message.obj instanceof INotifyEntity) {
            if (((INotifyEntity) message.obj).compareUUid(uuid)) {
                return true;
            }
        }
        return false;
    }


}
