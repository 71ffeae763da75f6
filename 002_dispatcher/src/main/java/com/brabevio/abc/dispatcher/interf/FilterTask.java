package com.brabevio.abc.dispatcher.interf;

/**
 * Runs once, on the main thread, with the response that the matching notification carries.
 */
public interface FilterTask<T> {
    /**
     * result may be null, as when a work task throws.
     */
    void onExcute(T result);
}
