package com.brabevio.abc.log;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Reads a page through LogUtil and waits for it on the logging thread, after all that was sent before. */
final class LogPages {
    static List<String> prev(int pageSize) throws InterruptedException {
        BlockingQueue<List<String>> pages = new LinkedBlockingQueue<>();
        // The callback runs on the logging thread after everything logged before it. The queue
        // hands the page back to this thread.
        LogUtil.getInstance().getPrevPage(pageSize, pages::add);
        // Null if no page arrives within 10 seconds.
        return pages.poll(10, TimeUnit.SECONDS);
    }

    static List<String> next(int pageSize) throws InterruptedException {
        BlockingQueue<List<String>> pages = new LinkedBlockingQueue<>();
        LogUtil.getInstance().getNextPage(pageSize, pages::add);
        return pages.poll(10, TimeUnit.SECONDS);
    }
}
