/*
 * Checks logging with debug off: only the error and the throwable are written to the xlog file;
 * the network, string and object entries appear in neither the file nor the page; nothing reaches
 * logcat under the caller's tag; and the throwable is also logged under CrashReport.
 */
package com.brabevio.abc.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogUtilReleaseTest {

    @Test
    public void releaseKeepsInfoInXlogOnlyAndSendsThrowablesToCrashReporter() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        LogUtil.getInstance().setDebug(false);
        LogUtil.getInstance().initXlog(application);
        LogUtil.LogE("app", "keypoint");
        // Later calls would show in the next page if any reached the cache, and the empty page
        // below shows that none did.
        LogUtil.getInstance().startReadLog();
        LogUtil.LogNetwork("app", "GET /a");
        LogUtil.LogString("app", "text");
        LogUtil.LogObject("app", Arrays.asList(1, 2));
        LogUtil.LogThrowable("app", new IllegalStateException("boom"));

        assertEquals(Arrays.asList(), LogPages.next(10));
        // The xlog file sits under the app's files directory.
        String xlog = new String(Files.readAllBytes(new File(application.getFilesDir(), "xlog/log").toPath()));
        assertTrue(xlog.contains("keypoint"));
        assertTrue(xlog.contains("IllegalStateException: boom"));
        assertFalse(xlog.contains("GET /a"));
        assertFalse(xlog.contains("text"));
        assertFalse(xlog.contains("[1, 2]"));
        assertTrue(ShadowLog.getLogsForTag("app").isEmpty());
        List<ShadowLog.LogItem> reported = ShadowLog.getLogsForTag("CrashReport");
        // Only the newest CrashReport entry is checked.
        assertTrue(reported.get(reported.size() - 1).msg.contains("IllegalStateException: boom"));
    }
}
