/*
 * Drives a request end to end: a WeatherManager sends a param through FrameWork to the test
 * executor, which answers on the main looper; the answer is parsed into the caller's response
 * object on the pool, and the filter then fires on the main thread. The second test checks how
 * failures and unparsable text are logged under the dispatcher's tag, and that each still fires
 * its filter with an unfilled response.
 */
package com.brabevio.abc.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brabevio.abc.dispatcher.entity.MessageFilter;
import com.brabevio.abc.dispatcher.interf.FilterTask;
import com.brabevio.abc.log.LogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    private final TestApp.MainLooperExcuter excuter = new TestApp.MainLooperExcuter();
    private final TestApp.WeatherManager manager = new TestApp.WeatherManager();
    private final MessageDispatcher dispatcher = new MessageDispatcher();
    private final List<TestApp.Weather> results = new ArrayList<>();
    /**
     * Fails the test if a filter fires off the main thread.
     */
    private final FilterTask<TestApp.Weather> collect = new FilterTask<TestApp.Weather>() {
        @Override
        public void onExcute(TestApp.Weather result) {
            assertTrue(Looper.getMainLooper().isCurrentThread());
            results.add(result);
        }
    };

    /** Sees each broadcast after the dispatcher, which registered with AppNotifier first. */
    private final Handler notifiedAfterDispatcher = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            notified.add(msg.obj);
        }
    };
    private final List<Object> notified = new ArrayList<>();

    @Before
    public void startApp() {
        AppNotifier.instance().registerObserver(notifiedAfterDispatcher);
        LogUtil.getInstance().initXlog(RuntimeEnvironment.getApplication());
        FrameWork.Config config = FrameWork.Config.instance();
        config.setHttpExcuter(excuter);
        FrameWork.init(config);
    }

    private void send(TestApp.WeatherParam param, TestApp.Weather response) {
        MessageFilter<TestApp.Weather> filter = manager.request(param, response);
        // The filter is registered after request returns; the executor only posts its answers, so
        // none can arrive before this.
        filter.setFilterTask(collect).register(dispatcher);
    }

    @Test
    public void answerIsParsedIntoTheResponseAndFiresTheFilterOnceOnTheMainThread() throws Exception {
        // The executor posts the same answer twice for this request.
        excuter.answers = 2;
        TestApp.Weather weather = new TestApp.Weather();
        send(new TestApp.WeatherParam("{\"city\":\"Oslo\",\"temp\":-3}", null), weather);
        // The answers are still queued on the main looper, so this extra is in place when each
        // answer is logged after the param's class name.
        excuter.sent.get(0).getExtra().put("analysisState", "[cached]");

        // Both broadcasts reach the second handler, yet the filter fired only once.
        TestApp.idleUntil(() -> notified.size() == 2);
        assertEquals(1, results.size());
        assertSame(weather, results.get(0));
        assertEquals("Oslo", weather.city);
        assertEquals(-3, weather.temp);
        // Each answer is logged as the param description, the extra, a tab and the raw text, once
        // per answer.
        TestApp.idleUntil(() -> logged("WeatherParam[cached]\t{\"city\":\"Oslo\",\"temp\":-3}") == 2);
    }

    @Test
    public void failuresAndUnparsableAnswersAreLoggedAndStillFireTheFilter() throws Exception {
        send(new TestApp.WeatherParam(null, new ConnectException("connect failed: ENETUNREACH (Network is unreachable)")), new TestApp.Weather());
        send(new TestApp.WeatherParam(null, new ConnectException("connect failed: ECONNREFUSED")), new TestApp.Weather());
        send(new TestApp.WeatherParam(null, new IOException("timeout")), new TestApp.Weather());
        send(new TestApp.WeatherParam("<html>", null), new TestApp.Weather());

        // The failures and the unparsable text all fire their filters, and no response gets a
        // city.
        TestApp.idleUntil(() -> results.size() == 4);
        for (TestApp.Weather result : results) {
            assertNull(result.city);
        }
        // An ENETUNREACH connect failure is logged as network unavailable; other connect failures
        // and IO errors are logged as request error.
        assertEquals(1, logged("network unavailable: java.net.ConnectException: connect failed: ENETUNREACH"));
        assertEquals(1, logged("request error: java.net.ConnectException: connect failed: ECONNREFUSED"));
        assertEquals(1, logged("request error: java.io.IOException: timeout"));
        // The text that is not JSON is logged once by HttpUtil, from the pool.
        TestApp.idleUntil(() -> ShadowLog.getLogsForTag("HttpUtil").size() == 1);
    }

    private static long logged(String text) {
        return ShadowLog.getLogsForTag("IRequestDispatcherImpl").stream().filter(item -> item.msg.contains(text)).count();
    }
}
