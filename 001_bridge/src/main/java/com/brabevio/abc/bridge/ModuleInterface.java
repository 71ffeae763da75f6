/*
 * Defines two module entry points, each taking an action, parameters, a context wrapper and a
 * Bundle.
 */
package com.brabevio.abc.bridge;

import android.os.Bundle;

public interface ModuleInterface {
    void doAction(String action,String params,ContextWrapper contextWrapper,int requestCode,Bundle bundle);
    void call(String action,String params,ContextWrapper context ,Bundle bundle,CommonInterface.Callback callback);
}
