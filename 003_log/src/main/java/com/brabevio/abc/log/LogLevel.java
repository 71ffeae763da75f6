/*
 * Defines five fixed log-level constants, each holding a one-letter code; the private constructor
 * allows no others.
 */
package com.brabevio.abc.log;

class LogLevel {
    static final LogLevel E = new LogLevel("e");
    static final LogLevel V = new LogLevel("v");
    static final LogLevel W = new LogLevel("w");
    static final LogLevel I = new LogLevel("i");
    static final LogLevel D = new LogLevel("d");

    private LogLevel(String level) {
        this.level = level;
    }

    private String level;

}
