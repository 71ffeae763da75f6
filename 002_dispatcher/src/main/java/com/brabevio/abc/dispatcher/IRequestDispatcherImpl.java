/*
 * Singleton that starts requests through one static executor and receives their outcome.
 * sendRequest wraps the param and response in a RequestEntity tagged with the caller's UUID. It
 * then hands that entity to the executor, with itself as the callback. On data, a background task
 * pre-parses the text, logs it, parses it into the response and notifies AppNotifier. On failure
 * it logs the error kind and notifies on the calling thread. Either way, the filter waiting on
 * that UUID fires.
 */
package com.brabevio.abc.dispatcher;

import com.brabevio.abc.dispatcher.entity.BaseParam;
import com.brabevio.abc.dispatcher.entity.BaseResponse;
import com.brabevio.abc.dispatcher.entity.RequestEntity;
import com.brabevio.abc.dispatcher.interf.IResponseDispatcher;
import com.brabevio.abc.dispatcher.utils.ExecutorServiceHelper;
import com.brabevio.abc.log.LogUtil;

import java.net.ConnectException;
import java.util.UUID;

public class IRequestDispatcherImpl implements IResponseDispatcher {
    private static final String TAG = IRequestDispatcherImpl.class.getSimpleName();

    /**
     * Static, so one executor serves every request. It stays null until FrameWork.init or
     * setHttpExcuter runs.
     */
    private static IHttpExcuter httpExcuter = null;

    private IRequestDispatcherImpl() {
    }

    private static class Instance {
        static IRequestDispatcherImpl instance = new IRequestDispatcherImpl();
    }

    public static IResponseDispatcher instance() {
        return Instance.instance;
    }

    public static void setHttpExcuter(IHttpExcuter excuter) {
        httpExcuter = excuter;
    }

    @Override
    public void onFailed(RequestEntity requestEntity, Exception e) {

        // Only a ConnectException whose message contains ENETUNREACH is logged as no network.
        // Anything else, including a null message, is logged as a request error.
        if (e instanceof ConnectException) {
            if (e.getMessage() != null && e.getMessage().contains("ENETUNREACH")) {//网络不可达
                showNetUnAvailable(e);

            } else {
                showRequestError(e);
            }

        } else {

            showRequestError(e);

        }
        // Notifies even on failure, so the waiting filter still fires, receiving the response
        // object as the caller passed it in, never parsed.
        AppNotifier.instance().notify(requestEntity);
    }

    private void showRequestError(Exception e) {
        LogUtil.LogE(TAG, "request error: " + e);
    }

    private void showNetUnAvailable(Exception e) {
        LogUtil.LogE(TAG, "network unavailable: " + e);
    }


    @Override
    public void onData(final RequestEntity requestEntity, final String data) {


        // Parsing runs on the shared executor, not on the thread that delivered the data.
        ExecutorServiceHelper.getInstance().execRun(new Runnable() {
            @Override
            public void run() {

                if (requestEntity == null) {
                    throw new RuntimeException("requestEntity must not be NULL");
                }

                String preParsed=httpExcuter.preParseResponse(data);

                String analysisState = "";
                // The optional analysisState extra only changes the log line.
                if (requestEntity.getExtra() != null && requestEntity.getExtra().containsKey("analysisState")){
                    analysisState = requestEntity.getExtra().get("analysisState").toString();
                }
                LogUtil.LogE(TAG, requestEntity.getBaseParam().getDesc() + analysisState + "\t" + preParsed);

                // Fills the entity's response in place before notify, so observers receive the
                // parsed object.
                httpExcuter.parseJson(preParsed,requestEntity);

                AppNotifier.instance().notify(requestEntity);

            }
        });


    }

    @Override
    public <T extends BaseResponse> void sendRequest(BaseParam param, T response,UUID uuid) {
        // Fails before any entity is built when no executor was set.
        if (httpExcuter == null) {
            throw new RuntimeException("IRequestDispatcherImpl.httpExcuter must not be NULL,please call IRequestDispatcherImpl.setHttpExcuter(IHttpExcuter excuter) first !!!");
        }
        RequestEntity requestEntity=new RequestEntity(param, response);
        requestEntity.setUuid(uuid);
        httpExcuter.sendHttpRequest(requestEntity, this);

    }

}
