/*
 * Holds the log level, which starts at OFF, and the stream, which starts at System.out, for
 * building loggers. The setters reject null.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.PrintStream;

/**
 * Holds the log level and output stream used to create loggers.
 *
 */
public class LogConfig {

    /**
     * These fields are volatile, so a thread calling newLogger sees the latest setter values.
     */
    private volatile Logger.Level level;
    private volatile PrintStream stream;

    {
        level = Logger.Level.OFF;
        stream = System.out;
    }

    public Logger.Level getLevel() {
        return level;
    }

    public void setLevel(Logger.Level level) {
        Assert.notNull(level);
        this.level = level;
    }

    public PrintStream getStream() {
        return stream;
    }

    public void setStream(PrintStream stream) {
        Assert.notNull(stream);
        this.stream = stream;
    }

    public ProtocolLogger newLogger() {
        // Current values are passed at call time, so later setter calls affect only loggers
        // created afterward.
        return new ProtocolLogger(level, stream);
    }
}
