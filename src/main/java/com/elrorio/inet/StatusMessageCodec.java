/*
 * Text-protocol codec for a listed command that carries one text argument. writeCommand writes the
 * command name token and then the event's text. readCommand mirrors that: it returns null unless
 * the first token matches the name, ignoring case, then reads the text and wraps it in a
 * TextEvent2 for the session. The command class is resolved by name and cached in TextEvent2's
 * static field.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StatusMessageCodec implements Codec2 {

    private static final String[] labels = new String[]{
        decrypt(decodeChars("")),
        decrypt(decodeChars("")),
        decrypt(decodeChars("")),
        decrypt(decodeChars("")),
    };

    public String getCommandName() {
        return labels[0];
    }

    @SuppressWarnings("unchecked")
    public Class getCommandClass() {
        return TextEvent2.cachedClass == null ? TextEvent2.cachedClass = TextEvent2.loadClass(labels[2]) : TextEvent2.cachedClass;
    }

    public String getDescription() {
        return labels[3];
    }

    public boolean isListed() {
        return true;
    }

    public void writeCommand(Command command, OutputStream stream) throws IOException {
        // No class check is made before the cast, so any other command type throws
        // ClassCastException.
        TextEvent2 event = (TextEvent2)command;
        MessageIO.writeToken(getCommandName(), labels[1], false, false, stream);
        MessageIO.writeToken(event.getText(), labels[1], false, true, stream);
    }

    public Command readCommand(Session session, InputStream stream) throws IOException {
        if (!MessageIO.readToken(stream, false, labels[1]).equalsIgnoreCase(getCommandName()))
            return null;
        String text = MessageIO.readToken(stream, true, labels[1]);
        // A missing text token becomes an empty string, so TextEvent2 never receives null text
        // from this codec.
        return new TextEvent2(session, (text != null ? text : ""));
    }

    private static char[] decodeChars(String encodedString) {
        char[] keySet = encodedString.toCharArray();
        if (keySet.length == 1) {
            keySet[0] ^= 0x4A;
        }
        return keySet;
    }

    private static String decrypt(char[] encodedChars) {
        for (int i = 0, encodedLength = encodedChars.length; i < encodedLength; i++) {
            encodedChars[i] = (char) (encodedChars[i] ^ (i % 5 == 0 ? 0x74 : i % 5 == 1 ? 0xe : i % 5 == 2 ? 0x67 : i % 5 == 3 ? 0x71 : 0x4A));
        }
        return new String(encodedChars).intern();
    }
}
