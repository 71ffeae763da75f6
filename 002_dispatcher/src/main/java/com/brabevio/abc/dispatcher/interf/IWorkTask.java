package com.brabevio.abc.dispatcher.interf;

/**
 * Background work for BaseDataManger.execWorkTask; a thrown exception delivers null.
 */
public interface IWorkTask<T> {
    /**
     * Runs on a pool thread, not the main thread.
     */
    T execute() throws Exception;
}
