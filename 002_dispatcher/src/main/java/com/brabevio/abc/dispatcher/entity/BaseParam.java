package com.brabevio.abc.dispatcher.entity;

/**
 * Base of the app's request parameters; getDesc names the request in the log.
 */
public class BaseParam extends BaseEntity {
    /**
     * The simple class name only, e.g. "WeatherParam", with no package.
     */
    public String getDesc() {
        return getClass().getSimpleName();
    }
}
