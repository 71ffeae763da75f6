package com.brabevio.abc.log;

import java.io.Serializable;

/**
 * Only the identity of these constants is used. LogEntity is serialized and sent across processes,
 * and a deserialized LogType is a new object, so == against these constants fails for it on the
 * receiving side.
 */
public class LogType implements Serializable {

    public static final LogType OBJECT = new LogType("object");
    public static final LogType JSON = new LogType("json");
    public static final LogType STRING = new LogType("string");
    public static final LogType THROWABLE = new LogType("throwable");
    public static final LogType NETWORK = new LogType("network");
    public static final LogType KEYPOINT = new LogType("keypoint");

    private LogType(String type) {
        this.type = type;
    }

    private String type;
}
