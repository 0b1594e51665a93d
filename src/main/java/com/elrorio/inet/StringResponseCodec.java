package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the command that names the file to rename (<code>RNFR path</code>): a {@link NameStringEvent}.
 */
public final class StringResponseCodec implements Codec2 {

    /** The command's name in the file transfer protocol. */
    private static final String NAME = "RNFR";

    /** Encoding of the control connection. */
    private static final String ENCODING = "UTF-8";

    public String getCommandName() {
        return NAME;
    }

    public Class getCommandClass() {
        return NameStringEvent.class;
    }

    public String getDescription() {
        return NAME + " <sp> pathname";
    }

    public boolean isListed() {
        return true;
    }

    public void writeCommand(Command command, OutputStream output) throws IOException {
        // Any command other than a NameStringEvent throws ClassCastException here.
        NameStringEvent event = (NameStringEvent)command;
        MessageIO.writeToken(getCommandName(), ENCODING, false, false, output);
        // The path is written as a second token, after the name.
        MessageIO.writeToken(event.getValue(), ENCODING, false, true, output);
    }

    public Command readCommand(Session session, InputStream input) throws IOException {
        String name = MessageIO.readToken(input, false, ENCODING);
        if (!name.equalsIgnoreCase(getCommandName())) {
            return null;
        }
        // The argument is passed on as read. No empty-string default is applied here.
        return new NameStringEvent(session, MessageIO.readToken(input, true, ENCODING));
    }
}
