/*
 * Handles a new connection by reading lines until one starts with EMPTY, which is decoded as the
 * server Version. That Version is announced through a SessionEvent3, and it is stored as a
 * connection option together with the lines read before it. The session is then dispatched and the
 * task is marked handled. Any failure along the way closes the session, and only failures other
 * than SecurityException are logged.
 */
package com.elrorio.inet;

import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RequestHandler
extends InetHandlerBase
{

    private final Logger logger = Logger.getLogger(strings[3]);

	private static final String[] strings;

static
{
	String[] decoded = new String[4];
	decoded[0] = decodeString(encodeChars(""));
	decoded[1] = decodeString(encodeChars(""));
	decoded[2] = decodeString(encodeChars(""));
	decoded[3] = decodeString(encodeChars(""));
	strings = decoded;
}

    /**
     * Creates a new handler with the specified timeout.
	 *
     * @param connectionTimeout timeout applied to handled connections.
     */
	public RequestHandler(long connectionTimeout)
    {
        super(connectionTimeout);
    }

    public void handleConnect(ConnectTask m)
    {
        Session connection = m.getConnection();
        try
        {
            // The timeout is applied before the first read, so every read in readResponse runs
            // under it.
            connection.getConnection().setTimeout(index);
            readResponse(connection);
            reserveBuffer(connection);
            dispatch(connection);
            // Reached only when every step above succeeded; any exception skips marking.
            m.setHandled();
        }
        catch (SecurityException s)
        {
            // A security failure closes the session without logging.
            connection.close();
        }
        catch (Throwable t)
        {
            logger.log(Level.WARNING, strings[0], t);
            connection.close();
        }
    }

    private void readResponse(Session session)
    throws IOException
    {
        // One 100-byte buffer is reset and reused for every line read.
        Buffer b = new Buffer(100);
        InputStream input = session.getConnection().getInputStream();
        StringBuffer preamble = new StringBuffer();
		Version server;

        while (true)
        {
            b.reset();
            IOTools.readSequence(input, b, LF, true);

            // The first line starting with EMPTY ends the loop; any earlier lines are kept as the
            // preamble.
            if (b.startsWith(EMPTY))
            {
                // The line ending is removed before the bytes are turned into the version text.
                stripLineEnding(b);

				server = new Version(new String(
					b.getBuffer(), 0, b.getLength(), strings[2]));

                SessionEvent3 n = new SessionEvent3(session, server);
                n.dispatch();

				// The preamble is stored only after the event above is dispatched.
				ConnectionOptions.setNameOption(session, preamble.toString());
				ConnectionOptions.setSecondaryOption(session, server);

				return;
            }
            else
            {
                // Lines that do not match are appended unstripped, in arrival order.
                preamble.append(
                    new String(b.getBuffer(), 0, b.getLength(), strings[1]));
            }
        }
    }

    private void reserveBuffer(Session session)
    throws IOException
    {
        new Buffer(100);
    }

private static char[] encodeChars(String s) {
    char[] data;
    if ((data = s.toCharArray()).length == 1)
        data[0] =
            (char) (((int) data[0]) ^ '\u0064');
    return data;
}

/**
 * XORs each char in place with a factor that repeats every five positions, then interns the
 * result.
 */
private static String decodeString(char[] data) {
    char[] chars = data;
    int len = data.length;
    for (int i = 0; len > i; i++) {
        chars[i] =
            (char) (((int) chars[i]) ^ getCharFactorForIteration(i));
    }
    return new String(chars).intern();
}

private static int getCharFactorForIteration(int iteration) {
    switch (iteration % 5) {
        case 0:
            return (int) 'l';
        case 1:
            return (int) '\u0063';
        case 2:
            return (int) 'T';
        case 3:
            return (int) '\u003c';
    }
    return (int) '\u0064';
}

}
