package com.elrorio.inet.ftp2;

import com.elrorio.inet.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes one command of the control connection. A {@link CommandCodec} holds the codecs of
 * a session: it writes a command with the codec registered for its class and offers each line read to
 * its codecs in turn until one of them returns a command.
 */
public interface Codec2 {

    /**
     * Returns the command's keyword.
     */
    String getCommandName();

    /**
     * Returns the class of the commands this codec reads and writes.
     */
    Class getCommandClass();

    /**
     * Returns the help text of the command.
     */
    String getDescription();

    /**
     * Tells whether the command is shown in the list of commands.
     */
    boolean isListed();

    /**
     * CommandCodec calls this for commands of the class getCommandClass returns; a null from
     * readCommand passes the line on to the next codec.
     */
    void writeCommand(Command command, OutputStream out) throws IOException;

    /**
     * Reads a command from a line, or returns <code>null</code> if the line holds another command.
     */
    Command readCommand(Session session, InputStream in) throws IOException;
}
