/*
 * Receives one page of cached log lines on LogUtil's logging thread.
 */
package com.brabevio.abc.log;

import java.util.List;

public interface ReadLogCallback {

    void onLogResult(List<String> logs);

}
