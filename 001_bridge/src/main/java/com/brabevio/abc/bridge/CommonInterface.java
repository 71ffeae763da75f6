/*
 * Declares a string-keyed action call whose outcome is reported through a three-argument callback.
 */
package com.brabevio.abc.bridge;

public interface CommonInterface {
    interface Callback {
        void callback(boolean hasError,String errorMsg,String data);
    }
    void call(String action,String params,ContextWrapper context ,Callback callback);
}
