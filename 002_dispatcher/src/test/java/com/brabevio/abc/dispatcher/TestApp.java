/*
 * Gives the dispatcher tests an app's request types: a param that carries the answer text or the
 * failure the executor should return, a response whose fields Gson fills by name, a bare data
 * manager, and an executor that records each request and answers it later on the main looper.
 * idleUntil keeps running the main looper while the pool parses answers.
 */
package com.brabevio.abc.dispatcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.brabevio.abc.dispatcher.entity.BaseDataManger;
import com.brabevio.abc.dispatcher.entity.BaseParam;
import com.brabevio.abc.dispatcher.entity.BaseResponse;
import com.brabevio.abc.dispatcher.entity.RequestEntity;
import com.brabevio.abc.dispatcher.interf.IResponseDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The app's side of a request, as an app that uses the library writes it. */
final class TestApp {

    static class WeatherParam extends BaseParam {
        final String answer;
        final Exception failure;

        WeatherParam(String answer, Exception failure) {
            this.answer = answer;
            this.failure = failure;
        }
    }

    static class Weather extends BaseResponse {
        String city;
        int temp;
    }

    static class WeatherManager extends BaseDataManger {
    }

    /** Answers on the main looper, as Android HTTP clients deliver their callbacks. */
    static class MainLooperExcuter extends IHttpExcuter {
        final List<RequestEntity> sent = new ArrayList<>();
        /**
         * How many times each request is answered; RequestTest raises it to two to deliver one
         * answer twice.
         */
        int answers = 1;

        @Override
        public void sendHttpRequest(final RequestEntity requestEntity, final IResponseDispatcher responseDispatcher) {
            sent.add(requestEntity);
            final WeatherParam param = (WeatherParam) requestEntity.getBaseParam();
            for (int i = 0; i < answers; i++) {
                // Each answer is posted, not run, so sendHttpRequest returns before any answer
                // reaches the dispatcher.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A failure wins over the answer text when both are set.
                        if (param.failure != null) {
                            responseDispatcher.onFailed(requestEntity, param.failure);
                        } else {
                            responseDispatcher.onData(requestEntity, param.answer);
                        }
                    }
                });
            }
        }
    }

    /** Runs the main looper until the condition holds: answers parsed on the pool come back to it. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms, so about ten seconds before the assert fails.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
