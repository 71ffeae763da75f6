/*
 * Checks that a data manager throws if asked to send before FrameWork.init, and that after init
 * with a config naming the HTTP executor it hands the request to that executor with the same param
 * object.
 */
package com.brabevio.abc.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameWorkTest {

    @Test
    public void requestBeforeInitThrowsAndAfterInitGoesToTheExecutor() {
        TestApp.WeatherManager manager = new TestApp.WeatherManager();
        TestApp.WeatherParam param = new TestApp.WeatherParam("{}", null);
        try {
            manager.request(param, new TestApp.Weather());
            fail("a request before FrameWork.init must throw");
        } catch (RuntimeException expected) {
        }

        // The executor records each request entity instead of sending it, so the test can see what
        // arrived.
        TestApp.MainLooperExcuter excuter = new TestApp.MainLooperExcuter();
        FrameWork.Config config = FrameWork.Config.instance();
        config.setHttpExcuter(excuter);
        FrameWork.init(config);
        manager.request(param, new TestApp.Weather());
        assertEquals(1, excuter.sent.size());
        assertSame(param, excuter.sent.get(0).getBaseParam());
    }
}
