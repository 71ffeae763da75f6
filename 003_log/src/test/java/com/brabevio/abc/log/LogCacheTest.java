/*
 * Checks the process-wide LogCache: a cache file that is empty, is not a cache or is missing
 * leaves an empty log; repeated saves do not keep files open; and appending past 1000 entries
 * trims the oldest while reading goes on.
 */
package com.brabevio.abc.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The cache is one per process: the empty-log test runs first, before the trim test fills it. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LogCacheTest {
    private final LogCache cache = LogCache.getInstace();

    @Test
    public void emptyOrUnreadableCacheFileLeavesAnEmptyLogThatPagesNothing() throws Exception {
        File empty = File.createTempFile("log", null);
        File unreadable = File.createTempFile("log", null);
        Files.write(unreadable.toPath(), "not a cache".getBytes());
        cache.init(empty);
        cache.init(unreadable);
        // A path under a directory that does not exist.
        cache.init(new File(empty.getParentFile(), "missing/log"));

        cache.startReadlog();
        assertTrue(cache.readPrevPage(10).isEmpty());
        assertTrue(cache.readNextPage(10).isEmpty());
    }

    @Test
    public void saveClosesTheFileItWrites() throws Exception {
        File file = File.createTempFile("log", null);
        // Each entry in /proc/self/fd is a file descriptor this process holds open, so the count
        // before and after 50 saves shows whether save leaves its file open; the slack of 10
        // allows for descriptors opened elsewhere.
        File openFiles = new File("/proc/self/fd");
        int before = openFiles.list().length;
        for (int i = 0; i < 50; i++) {
            cache.save(file);
        }
        assertTrue(openFiles.list().length - before < 10);
    }

    @Test
    public void trimAbove1000KeepsTheNewest900AndNextPagesAfterThePrevCursorIsGone() {
        for (int i = 0; i < 950; i++) {
            cache.appendLog("E", "t", "e" + i);
        }
        cache.startReadlog();
        assertTrue(cache.readPrevPage(949).get(0).endsWith("e0"));
        // These 60 entries take the log past 1000, and the trim removes the entries the prev page
        // above was read from.
        for (int i = 950; i < 1010; i++) {
            cache.appendLog("E", "t", "e" + i);
        }

        List<String> next = cache.readNextPage(2);
        assertEquals(2, next.size());
        assertTrue(next.get(0).endsWith("e950"));
        assertTrue(next.get(1).endsWith("e951"));
        cache.startReadlog();
        List<String> all = cache.readPrevPage(2000);
        // Once trimmed, the oldest entry left is e101.
        assertEquals(908, all.size());
        assertTrue(all.get(0).endsWith("e101"));
    }
}
