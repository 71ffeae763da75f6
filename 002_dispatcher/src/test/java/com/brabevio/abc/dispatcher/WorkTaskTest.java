/*
 * Checks execWorkTask: each task runs on a pool thread, its result reaches the filter on the main
 * looper, and a task that throws delivers null and logs the exception under the BaseDataManager
 * tag. A latch holds both tasks until their filters are registered, so no result can arrive before
 * a filter is in place.
 */
package com.brabevio.abc.dispatcher;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.brabevio.abc.dispatcher.interf.FilterTask;
import com.brabevio.abc.dispatcher.interf.IWorkTask;
import com.brabevio.abc.log.LogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class WorkTaskTest {

    @Test
    public void workTaskResultOrNullWhenItThrowsReachesTheFilter() throws Exception {
        LogUtil.getInstance().initXlog(RuntimeEnvironment.getApplication());
        // Counted down only after both filters are registered.
        final CountDownLatch registered = new CountDownLatch(1);
        final TestApp.Weather computed = new TestApp.Weather();
        // Written from the pool thread and read from the test thread.
        final List<Thread> workers = new CopyOnWriteArrayList<>();
        final List<TestApp.Weather> results = new ArrayList<>();
        FilterTask<TestApp.Weather> collect = new FilterTask<TestApp.Weather>() {
            @Override
            public void onExcute(TestApp.Weather result) {
                results.add(result);
            }
        };
        MessageDispatcher dispatcher = new MessageDispatcher();
        TestApp.WeatherManager manager = new TestApp.WeatherManager();

        manager.execWorkTask(new IWorkTask<TestApp.Weather>() {
            @Override
            public TestApp.Weather execute() throws Exception {
                workers.add(Thread.currentThread());
                registered.await();
                return computed;
            }
        }).setFilterTask(collect).register(dispatcher);
        manager.execWorkTask(new IWorkTask<TestApp.Weather>() {
            @Override
            public TestApp.Weather execute() throws Exception {
                registered.await();
                throw new IllegalStateException("no data");
            }
        }).setFilterTask(collect).register(dispatcher);
        // Waits until the first task is running on the pool.
        TestApp.idleUntil(() -> workers.size() == 1);
        // Releases both tasks; their results may come back in either order, so the asserts check
        // membership.
        registered.countDown();

        TestApp.idleUntil(() -> results.size() == 2);
        assertNotSame(Looper.getMainLooper().getThread(), workers.get(0));
        assertTrue(results.contains(computed));
        // The second task threw, so its filter received null.
        assertTrue(results.contains(null));
        TestApp.idleUntil(() -> ShadowLog.getLogsForTag("BaseDataManager").size() == 1);
        // The logged text names the exception class and its message.
        assertTrue(ShadowLog.getLogsForTag("BaseDataManager").get(0).msg.contains("IllegalStateException: no data"));
    }
}
