package com.brabevio.abc.log;

import java.io.Serializable;

/**
 * Only the identity of these constants is used. LogEntity is serialized and sent across processes,
 * so a deserialized LogType resolves to the constant of the same type.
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

    private Object readResolve() {
        for (LogType logType : new LogType[]{OBJECT, JSON, STRING, THROWABLE, NETWORK, KEYPOINT}) {
            if (logType.type.equals(type)) {
                return logType;
            }
        }
        return this;
    }
}
