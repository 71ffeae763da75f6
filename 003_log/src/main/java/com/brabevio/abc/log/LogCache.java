/*
 * Keeps a size-capped, in-memory list of formatted log lines, saves it with Java serialization and
 * reads it back in pages. LogUtil's logging thread calls init once at start-up to load the saved
 * list, appendLog for each cached entry and save every two seconds. Readers page through the list
 * with startReadlog, readNextPage or readPrevPage, and closeLog. The two read cursors hold a
 * line's content rather than an index, so they stay valid after the front of the list is trimmed
 * only while that line is still present. Every method locks the single instance, so appends, saves
 * and page reads never interleave.
 */
package com.brabevio.abc.log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Log的全局队列以及List的Cache处理
 */
public class LogCache {

    /**
     * Copy-on-write, so each page iterator walks a snapshot of the list; this list object is what
     * save serializes and init reads back.
     */
    private List<String> logList = new CopyOnWriteArrayList<String>();

    /**
     * Returns the one instance, which the holder class creates on the first call.
     */
    static LogCache getInstace() {
        return LogCache.Instance.logCache;
    }

    static class Instance {
        private static LogCache logCache = new LogCache();
    }

    private LogCache() {

    }

    /**
     * Loads the list written by save and places it ahead of any lines appended before this call,
     * keeping the list oldest first. A missing, empty or corrupt file fails inside the try and is
     * only logged, leaving the list unchanged.
     */
    void init(File file) {
        synchronized (LogCache.this) {
            try (FileInputStream inputStream = new FileInputStream(file)) {
                ObjectInputStream is = new ObjectInputStream(inputStream);
                @SuppressWarnings("unchecked")
                List<String> data = (List<String>) is.readObject();
                if (data != null) {
                    logList.addAll(0, data);
                }
            } catch (Exception e) {
                LogUtil.LogThrowable("logCache", e);
            }
        }
    }

    /**
     * Used only under the instance lock, because SimpleDateFormat holds mutable state.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

    /**
     * Builds one line as "[type]", then the "MM-dd HH:mm:ss.SSS" time, then the tag, ":" and the
     * content, with no space between the time and the tag, and then caps the list.
     */
    void appendLog(String logType, String logTag, String logContent) {
        synchronized (LogCache.this) {
            StringBuilder stringBuilder = new StringBuilder(512);
            stringBuilder.append("[" + logType + "]");
            stringBuilder.append(simpleDateFormat.format(new Date()));
            stringBuilder.append(logTag);
            stringBuilder.append(":");
            stringBuilder.append(logContent);

            stringBuilder.trimToSize();

            logList.add(stringBuilder.toString());
            // Runs after every add, so the list never holds more than 1000 lines once an append
            // returns.
            trimToSize();
        }
    }

    /**
     * Overwrites the file with the whole list as a single serialized object.
     */
    void save(File file) {
        synchronized (LogCache.this) {
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                BufferedOutputStream bos = new BufferedOutputStream(outputStream);
                ObjectOutputStream os = new ObjectOutputStream(bos);
                os.writeObject(logList);
                // Pushes the buffered bytes into the file before the try block closes the
                // underlying stream; the buffered and object streams are never closed themselves.
                os.flush();
            } catch (Exception e) {
                LogUtil.LogThrowable("logCache", e);
            }
        }
    }

    /**
     * Cursors are line contents that indexOf finds again, so when lines are duplicated a cursor
     * resolves to the first match.
     */
    private String readNextCursor;
    private String readPrevCursor;

    void startReadlog() {
        synchronized (LogCache.this) {
            // Both cursors start on the newest line, or null when the list is empty; next-page
            // reads then return only lines appended later, and previous-page reads start just
            // before this line.
            readPrevCursor =  logList.isEmpty() ? null : logList.get(logList.size() -1);
            readNextCursor =  logList.isEmpty() ? null : logList.get(logList.size() -1);
        }
    }

    /**
     * After this, both page reads begin again from the newest line, because they restart when the
     * next cursor is null.
     */
    void closeLog() {
        synchronized (LogCache.this) {
            readPrevCursor = null;
            readNextCursor = null;
        }
    }

    /**
     * Returns up to pageSize entries newer than the next cursor and moves the cursor to the last
     * one returned. It returns an empty list when the log is empty or the next cursor entry has
     * been trimmed away.
     */
    List<String> readNextPage(int pageSize) {
        synchronized (LogCache.this) {
            List<String> pageData = new ArrayList<String>();
            if (readNextCursor == null) {
                // A null cursor, after closeLog or before any start, restarts from the newest
                // line; on an empty list it stays null and an empty page is returned.
                startReadlog();
            }
            if (readNextCursor != null && logList.contains(readNextCursor)) {
                // Starts just after the cursor line: with the cursor at d in [a, b, c, d, e, f]
                // and a pageSize of 5, the page is [e, f] and the cursor moves to f.
                ListIterator<String> iterator = logList.listIterator(logList.indexOf(readNextCursor)+1);
                while (iterator.hasNext() && pageData.size() < pageSize) {
                    pageData.add(iterator.next());
                }
                if (!pageData.isEmpty()) {
                    readNextCursor = pageData.get(pageData.size() - 1);
                }
            }
            return pageData;
        }
    }


    /**
     * Returns up to pageSize lines older than the previous cursor, oldest first, and moves that
     * cursor to the first line returned.
     */
    List<String> readPrevPage(int pageSize) {
        synchronized (LogCache.this) {
            List<String> pageData = new ArrayList<String>();
            if (readNextCursor == null) {
                startReadlog();
            }

            if (readPrevCursor != null && logList.contains(readPrevCursor)) {
                // The iterator begins at the cursor's index, so previous() leaves out the cursor
                // line itself: with the cursor at d in [a, b, c, d] and a pageSize of 2, the calls
                // return [b, c], then [a], then an empty list.
                ListIterator<String> iterator = logList.listIterator(logList.indexOf(readPrevCursor));
                while (iterator.hasPrevious() && pageData.size() < pageSize) {
                    // Inserting at 0 keeps the page in list order while the iterator walks
                    // backwards.
                    pageData.add(0, iterator.previous());
                }
                if (!pageData.isEmpty()) {
                    readPrevCursor = pageData.get(0);
                }
            }
            return pageData;
        }
    }

    private void trimToSize() {
        synchronized (LogCache.this) {
            // Past 1000 lines, the oldest are dropped until 900 remain: at 1001 lines the first
            // 101 go, so a trim happens about once every 100 appends rather than on each one.
            if (logList.size() > 1000) {
                logList.removeAll(logList.subList(0, logList.size() - 900));
            }
        }
    }

}
