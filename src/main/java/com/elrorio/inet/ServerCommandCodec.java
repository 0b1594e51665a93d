/*
 * Codec for the QUIT command. Writing emits only the command name, and reading takes one token and
 * yields a QuitEvent when it matches.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the command that ends the session ({@link QuitEvent}).
 */
public final class ServerCommandCodec implements Codec2 {

    private static final String NAME = "QUIT";
    private static final String ENCODING = "UTF-8";

    public String getCommandName() {
        return NAME;
    }

    public Class getCommandClass() {
        return QuitEvent.class;
    }

    public String getDescription() {
        return NAME;
    }

    public boolean isListed() {
        return true;
    }

    /**
     * The command object itself is not read, since QUIT carries no argument to write.
     */
    public void writeCommand(Command command, OutputStream out) throws IOException {
        MessageIO.writeToken(NAME, ENCODING, false, false, out);
    }

    public Command readCommand(Session session, InputStream in) throws IOException {
        String name = MessageIO.readToken(in, false, ENCODING);
        // The match ignores case, so quit or Quit also yields a QuitEvent; any other name returns
        // null rather than throwing.
        return NAME.equalsIgnoreCase(name) ? new QuitEvent(session) : null;
    }
}
