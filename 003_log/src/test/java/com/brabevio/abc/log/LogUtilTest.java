/*
 * Exercises the log module under Robolectric through its public calls, checking what comes back as
 * entry strings. The first test seeds a serialized list in the cache file before init and expects
 * those saved entries first. It also expects new lines in the xlog file, and the list saved back
 * after two seconds of main-looper time. The second test checks each entry kind's header and body.
 * The third pages back and forward from the newest entry, across new writes and a stop of reading.
 */
package com.brabevio.abc.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {
    /**
     * Header the tests expect on each entry: E or D in brackets, month-day and time to the
     * millisecond, the tag "app", then a bracketed "(source:line)#method" caller mark whose line
     * may be negative, and a space.
     */
    private static final String ENTRY = "\\[[ED]\\]\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}app:\\[ \\(.+:-?\\d+\\)#\\w+ \\] ";

    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void initLoadsSavedEntriesFirstWritesXlogAndSavesEveryTwoSeconds() throws Exception {
        // The cache is seeded before initXlog, so the two saved entries are expected ahead of
        // everything logged after init.
        File cacheFile = new File(application.getFilesDir(), "logCache/log");
        cacheFile.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cacheFile))) {
            out.writeObject(new ArrayList<>(Arrays.asList("[E]saved 1", "[E]saved 2")));
        }
        LogUtil.getInstance().initXlog(application);
        LogUtil.LogE("app", "after init 1");
        LogUtil.LogE("app", "after init 2");
        LogUtil.getInstance().startReadLog();

        // The last entry expected is "after init 1": the newest line, "after init 2", is left out
        // of the page but is looked for in the xlog file below.
        List<String> all = LogPages.prev(5000);
        assertEquals(Arrays.asList("[E]saved 1", "[E]saved 2"), all.subList(0, 2));
        assertTrue(all.get(all.size() - 1).endsWith("after init 1"));
        String xlog = new String(Files.readAllBytes(new File(application.getFilesDir(), "xlog/log").toPath()));
        assertTrue(xlog.contains("after init 2"));

        // Advancing the main looper two seconds gives the periodic save its turn before the cache
        // file is read back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        LogPages.prev(1);
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(cacheFile))) {
            List<?> saved = (List<?>) in.readObject();
            assertEquals("[E]saved 1", saved.get(0));
            // The saved list still starts with the seeded entry and ends with the newest line,
            // which the page read above left out.
            assertTrue(saved.get(saved.size() - 1).toString().endsWith("after init 2"));
        }
    }

    @Test
    public void debugEntriesGetHeaderAndJsonIsPrettyPrinted() throws Exception {
        LogUtil.getInstance().initXlog(application);
        LogUtil.LogE("app", "start");
        // Reading starts after "start", so the page below holds only the seven entries logged
        // later.
        LogUtil.getInstance().startReadLog();
        LogUtil.LogE("app", "keypoint");
        LogUtil.LogNetwork("app", "GET /a");
        LogUtil.LogJson("app", "{\"a\":[1,2]}");
        LogUtil.LogString("app", "text");
        LogUtil.LogObject("app", Arrays.asList(1, 2));
        LogUtil.LogThrowable("app", new IllegalStateException("boom"));
        LogUtil.LogObject("app", null);

        List<String> page = LogPages.next(10);
        assertEquals(7, page.size());
        // JSON is expected re-indented by four spaces, a list in its toString form, a throwable as
        // "class: message" and a null object as "null".
        String[] texts = {"keypoint", "GET /a", "{\n    \"a\": [\n        1,\n        2\n    ]\n}", "text", "[1, 2]",
                "java.lang.IllegalStateException: boom", "null"};
        for (int i = 0; i < texts.length; i++) {
            // (?s) lets the trailing .* span the line breaks of the pretty-printed JSON.
            assertTrue(page.get(i), page.get(i).matches("(?s)" + ENTRY + ".*"));
            assertTrue(page.get(i), page.get(i).contains("] " + texts[i]));
        }
        // Only the LogString entry, index 3, is checked for the D level; the rest only need E or
        // D.
        assertTrue(page.get(3).startsWith("[D]"));
        List<ShadowLog.LogItem> printed = ShadowLog.getLogsForTag("app");
        // The throwable's line is expected second from last among the "app" lines, one before the
        // null object logged after it.
        assertTrue(printed.get(printed.size() - 2).msg.contains("IllegalStateException: boom"));
    }

    @Test
    public void pagesWalkBackAndForwardFromTheNewestEntry() throws Exception {
        LogUtil.getInstance().initXlog(application);
        for (int i = 1; i <= 5; i++) {
            LogUtil.LogE("app", "entry " + i);
        }
        LogUtil.getInstance().startReadLog();
        // With five entries, the newest (entry 5) is left out, so a page of two is entries 3 and
        // 4, and the next prev goes on back to entry 2.
        assertEquals(Arrays.asList("entry 3", "entry 4"), texts(LogPages.prev(2)));
        assertEquals(Arrays.asList("entry 2"), texts(LogPages.prev(1)));
        // Forward paging yields nothing here, while entries written after it come back one per
        // requested slot: next(5) returns only entry 7.
        assertEquals(Arrays.asList(), texts(LogPages.next(2)));
        LogUtil.LogE("app", "entry 6");
        LogUtil.LogE("app", "entry 7");
        assertEquals(Arrays.asList("entry 6"), texts(LogPages.next(1)));
        assertEquals(Arrays.asList("entry 7"), texts(LogPages.next(5)));

        LogUtil.getInstance().stopReadLog();
        LogUtil.LogE("app", "entry 8");
        // After stopReadLog, entry 8 is not paged and prev returns the two entries before it.
        assertEquals(Arrays.asList("entry 6", "entry 7"), texts(LogPages.prev(2)));
    }

    /**
     * Keeps only the text after the header by cutting at the last "] "; a text that itself holds
     * "] " would be cut further.
     */
    private static List<String> texts(List<String> page) {
        List<String> texts = new ArrayList<>();
        for (String entry : page) {
            texts.add(entry.substring(entry.lastIndexOf("] ") + 2));
        }
        return texts;
    }
}
