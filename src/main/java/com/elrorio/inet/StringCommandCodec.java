/*
 * Codec for the LANG command and its ClassNameEvent. Writing emits the name and then the tag only
 * when one is set; reading takes the same tokens back and turns a missing tag into an empty
 * string.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the command that chooses the language of the replies ({@link ClassNameEvent}).
 */
public final class StringCommandCodec implements Codec2 {

    private static final String NAME = "LANG";
    private static final String ENCODING = "UTF-8";

    public String getCommandName() {
        return NAME;
    }

    public Class getCommandClass() {
        return ClassNameEvent.class;
    }

    public String getDescription() {
        return NAME;
    }

    public boolean isListed() {
        return true;
    }

    public void writeCommand(Command command, OutputStream out) throws IOException {
        ClassNameEvent lang = (ClassNameEvent) command;
        MessageIO.writeToken(NAME, ENCODING, false, false, out);
        // An empty class name writes a bare LANG, so writing and then reading an empty tag gives
        // the empty string back.
        if (lang.getClassName().length() > 0) {
            MessageIO.writeToken(lang.getClassName(), ENCODING, false, true, out);
        }
    }

    public Command readCommand(Session session, InputStream in) throws IOException {
        String name = MessageIO.readToken(in, false, ENCODING);
        if (!NAME.equalsIgnoreCase(name)) {
            // A first token naming another command returns null rather than throwing; the
            // comparison ignores case.
            return null;
        }
        // The flag is true here, unlike for the name token, matching the true flag used when the
        // tag is written.
        String tag = MessageIO.readToken(in, true, ENCODING);
        // A null tag means none was read, and it becomes the empty string so ClassNameEvent gets a
        // non-null value.
        return new ClassNameEvent(session, tag != null ? tag : "");
    }
}
