/*
 * Runs a loop over a Connector until the task is canceled. Each pass opens one connection and
 * hands it to the subclass's onConnection, and any failure goes to onError before the next pass.
 * Cancelling and finishing both close the connector, which makes a blocked openConnection fail so
 * the loop can see the cancel flag.
 */
package com.elrorio.inet.util.connection;

import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ConnectionTask extends AbstractTask
{
    private Connector connector;
    private Logger logger;

    public ConnectionTask(Connector connector)
    {
        Assert.notNull(connector);
        this.connector = connector;
        logger = Logger.getLogger(messages[1]);
    }

    public Connector getConnector()
    {
        return connector;
    }

    public void cancel()
    {
        // The flag is set before the connector is closed, so the exception the close causes in a
        // pending openConnection reaches onError with canceled already true and is not logged.
        super.cancel();
        connector.close();
    }

    protected void execute() throws Exception
    {
        while (canceled.isFalse())
        {
            try
            {
                // onConnection runs on the loop thread, so no new connection is opened until it
                // returns.
                onConnection(connector.openConnection());
            }
            catch (Throwable t)
            {
                // Throwables from onConnection land here too, and the loop retries right away.
                onError(t);
            }
        }
    }

    /**
     * Logs at WARNING only while the task is still running, so failures caused by shutdown stay
     * quiet.
     */
    protected void onError(Throwable t)
    {
        if(canceled.isFalse())
            logger.log(Level.WARNING, messages[0], t);
    }

    protected abstract void onConnection(Connection connection);

    protected void onDone()
    {
        super.onDone();
        // Closing after super.onDone releases the connector however the loop ended.
        connector.close();
    }

    private static final String[] messages;
    static {
        messages = new String[]{
                unmaskString(maskChars("")),
                unmaskString(maskChars(""))
        };
    }

    private static char[] maskChars(String rhs)
    {
        char[] _chars = rhs.toCharArray();
        if(_chars.length == 1)
            _chars[0] ^= 0x66;
        return _chars;
    }

    /**
     * XORs each char in place with a key picked by index mod 5, e.g. index 3 uses 0x01; the result
     * is interned.
     */
    private static String unmaskString(char[] rhs)
    {
        char[] _chars = rhs;
        for (int i = 0, _length = rhs.length; i < _length; i++) {
            switch (i % 5)
            {
                case 0:
                    _chars[i] ^= 0x44;
                    break;
                case 1:
                    _chars[i] ^= 0x28;
                    break;
                case 2:
                    _chars[i] ^= 0x29;
                    break;

                case 3:
                    _chars[i] ^= 0x01;
                    break;

                default:
                    _chars[i] ^= 0x66;
            }
        }
        return new String(_chars).intern();
    }
}
