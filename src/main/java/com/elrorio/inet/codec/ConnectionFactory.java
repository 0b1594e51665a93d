/*
 * Builds client connections and holds the logging settings and task prototype used to do so. The
 * log level and stream are stored here and also pushed into the current options and limiter
 * objects. connect first applies any proxy config to the parameters and opens a SecureConnection.
 * It then runs a login task on that connection, then a fresh clone of the prototype task that
 * links the caller's handler to it. Finally it wraps the connection with the limiter. A failure in
 * either task is turned into an exception; a ProtocolException is rethrown unchanged.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.ClientConnection;
import com.elrorio.inet.ClientTask;
import com.elrorio.inet.LoggerConfig;
import com.elrorio.inet.DelegatingTask;
import com.elrorio.inet.LogConfig;
import com.elrorio.inet.LoginTask;
import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.SecureConnection;
import com.elrorio.inet.io.ConnectionSettings;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.IOException;
import java.io.PrintStream;

public class ConnectionFactory
{
    /**
     * Starts at OFF. Only setLogLevel also copies a new level into the options and limiter
     * objects.
     */
    private volatile Logger.Level logLevel = Logger.Level.OFF;
    private volatile PrintStream logStream = System.out;
    private volatile LoggerConfig options = new LoggerConfig();
    private volatile LogConfig limiter = new LogConfig();
    private ClientTask taskFactory = new DelegatingTask();
    private static final String[] STRINGS = {decode(xorChars("")),
            decode(xorChars(""))};

    public Logger.Level getLogLevel()
    {
        return this.logLevel;
    }

    /**
     * Updates the factory and the options and limiter objects installed at this moment. Objects
     * installed later through setOptions or setLimiter do not pick up this level by themselves.
     */
    public void setLogLevel(Logger.Level logLevel)
    {
        this.logLevel = logLevel;
        this.options.setLevel(logLevel);
        this.limiter.setLevel(logLevel);
    }

    public PrintStream getLogStream()
    {
        return this.logStream;
    }

    /**
     * Like setLogLevel, this reaches only the options and limiter objects installed at the time of
     * the call.
     */
    public void setLogStream(PrintStream logStream)
    {
        this.logStream = logStream;
        this.options.setStream(logStream);
        this.limiter.setStream(logStream);
    }

    /**
     * Returns a new Logger on each call, built from the current level and stream.
     */
    public Logger createLogger()
    {
        return new Logger(this.logLevel, this.logStream);
    }

    public LoggerConfig getOptions()
    {
        return this.options;
    }

    public void setOptions(LoggerConfig options)
    {
        Assert.notNull(options);
        this.options = options;
    }

    public LogConfig getLimiter()
    {
        return this.limiter;
    }

    public void setLimiter(LogConfig limiter)
    {
        this.limiter = limiter;
    }

    public ClientTask getTaskFactory()
    {
        return this.taskFactory;
    }

    public void setTaskFactory(ClientTask taskFactory)
    {
        Assert.notNull(taskFactory);
        this.taskFactory = taskFactory;
    }

    public ClientConnection connect(ConnectionParameters params, ConnectionSettings handler)
            throws IOException
    {
        // The proxy config adjusts the parameters before the SecureConnection is built, so the
        // connection is opened with the adjusted values.
        if (this.options.getProxyConfig() != null) {
            this.options.getProxyConfig().configure(params);
        }
        SecureConnection connection = new SecureConnection(params, this.options);

        // Login runs synchronously on the calling thread before any handler task. Failure is
        // reported through getError and not thrown, so it is converted here into an IOException
        // carrying only the message.
        LoginTask loginTask = new LoginTask();
        loginTask.setUser(STRINGS[1]);
        loginTask.setConnection(connection);
        loginTask.run();
        if (loginTask.getError() != null) {
            throw new IOException(loginTask.getError().getMessage());
        }
        // Cloning keeps the shared prototype unconfigured and never run. Each connect call
        // configures and runs its own copy; the cast is needed because clone returns Object.
        ClientTask task = (ClientTask)this.taskFactory.clone();
        task.setConnection(handler);
        task.setHost(STRINGS[0]);
        task.setDestination(connection);
        task.run();
        Throwable error = task.getError();
        // A ProtocolException is passed through as-is so callers can catch it apart from the
        // IOException used for every other error.
        if ((error instanceof ProtocolException)) {
            throw ((ProtocolException)error);
        }
        if (error != null) {
            throw new IOException(error.getMessage());
        }
        return new ClientConnection(connection, this.limiter);
    }

    // First stage of the string decoding: converts to chars, adjusting very short input.
    private static char[] xorChars(String value)
    {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4a;
        }
        return chars;
    }

    // Second stage of the string decoding: XORs each char with a five-value key cycle.
    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
