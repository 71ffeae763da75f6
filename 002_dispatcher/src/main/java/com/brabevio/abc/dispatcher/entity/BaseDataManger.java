/*
 * Gives data managers two ways to start background work, each returning a MessageFilter tagged
 * with a fresh random UUID. request sends a network call carrying that UUID. execWorkTask runs an
 * IWorkTask on the shared executor. Either result is later notified through AppNotifier. The
 * caller sets a FilterTask and registers the filter with a dispatcher to receive it.
 */
package com.brabevio.abc.dispatcher.entity;

import com.brabevio.abc.dispatcher.AppNotifier;
import com.brabevio.abc.dispatcher.IRequestDispatcherImpl;
import com.brabevio.abc.dispatcher.interf.IWorkTask;
import com.brabevio.abc.dispatcher.utils.ExecutorServiceHelper;
import com.brabevio.abc.log.LogUtil;

import java.util.UUID;

public abstract class BaseDataManger {


    public <T extends BaseResponse> MessageFilter<T> request(BaseParam param, T responseType) {
        MessageFilter<T> messageFilter=new MessageFilter<>();
        UUID uuid=UUID.randomUUID();
        messageFilter.setUuid(uuid);
        IRequestDispatcherImpl.instance().sendRequest(param, responseType,uuid);
        return messageFilter;
    }

    public <T extends BaseResponse> MessageFilter<T> execWorkTask(IWorkTask<T> workTask) {

        MessageFilter<T> messageFilter=new MessageFilter<>();
        UUID uuid=UUID.randomUUID();
        messageFilter.setUuid(uuid);

        executeTask(uuid,workTask);

        return messageFilter;
    }

    private <T extends BaseResponse> void executeTask(final UUID uuid,final IWorkTask<T> workTask) {
        ExecutorServiceHelper.getInstance().execRun(new Runnable() {
            @Override
            public void run() {
                // A task that throws is only logged. The notification still goes out with a null
                // result, so the filter is not left waiting.
                T result=null;
                try {
                    result=workTask.execute();
                } catch (Exception e) {
                    LogUtil.LogThrowable("BaseDataManager",e);
                }
                ExecTaskEntity execTaskEntity=new ExecTaskEntity(uuid,result);
                AppNotifier.instance().notify(execTaskEntity);
            }
        });

    }
}
