package com.elrorio.util;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes the messages of the {@link Logger}s that log to one stream. Loggers on the same
 * stream share one handler, so that their lines do not interleave; closing it ends the
 * logging of all of them (the standard output and error streams themselves stay open).
 */
public final class Logger$Handler {

    private static final Map handlers = new HashMap();

    private final PrintStream stream;
    private boolean closed;

    private Logger$Handler(PrintStream stream) {
        this.stream = stream;
    }

    public static Logger$Handler getInstanceFor(PrintStream stream) {
        Assert.notNull(stream);
        synchronized (handlers) {
            Logger$Handler handler = (Logger$Handler) handlers.get(stream);
            if (handler == null) {
                handler = new Logger$Handler(stream);
                handlers.put(stream, handler);
            }
            return handler;
        }
    }

    public PrintStream getStream() {
        return stream;
    }

    public synchronized void print(String message) {
        if (closed) {
            return;
        }
        stream.println(message);
        stream.flush();
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public void close() {
        synchronized (handlers) {
            handlers.remove(stream);
        }
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            if (stream != System.out && stream != System.err) {
                stream.close();
            } else {
                stream.flush();
            }
        }
    }
}
