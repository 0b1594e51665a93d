/*
 * Text-protocol codec for a command that takes no arguments and is left out of listings.
 * writeCommand checks that the command's class is exactly the codec's class, then writes only the
 * command name token. readCommand reads one token and returns null unless it matches the name,
 * ignoring case; otherwise it builds a SimpleCommand2 for the session. The command class is
 * resolved by name once and cached in SimpleCommand2's static field.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PingCodec2 implements Codec2 {

    private static final String[] labels = new String[]{
        decrypt(decodeChars("")),
        decrypt(decodeChars("")),
        decrypt(decodeChars("")),
        decrypt(decodeChars("")),
        decrypt(decodeChars(""))
    };

    public String getCommandName() {
        return labels[1];
    }

    @SuppressWarnings("unchecked")
    public Class getCommandClass() {
        return SimpleCommand2.cachedClass == null ? SimpleCommand2.cachedClass = SimpleCommand2.loadClass(labels[0]) : SimpleCommand2.cachedClass;
    }

    public String getDescription() {
        return labels[4];
    }

    public boolean isListed() {
        return false;
    }

    public void writeCommand(Command command, OutputStream stream) throws IOException {
        // Exact class equality is required, so a subclass of the command class is rejected as
        // well.
        Assert.areEqual(command.getClass(), getCommandClass(), labels[3]);
        MessageIO.writeToken(getCommandName(), labels[2], false, false, stream);
    }

    public Command readCommand(Session session, InputStream stream) throws IOException {
        if (!MessageIO.readToken(stream, false, labels[2]).equalsIgnoreCase(getCommandName()))
            return null;
        return new SimpleCommand2(session);
    }

    private static char[] decodeChars(String encodedString) {
        char[] keySet = encodedString.toCharArray();
        if (keySet.length == 1) {
            keySet[0] ^= 0x54;
        }
        return keySet;
    }

    private static String decrypt(char[] encodedChars) {
        for (int i = 0, encodedLength = encodedChars.length; i < encodedLength; i++) {
            encodedChars[i] = (char) (encodedChars[i] ^ (i % 5 == 0 ? 0x47 : i % 5 == 1 ? 0x3d : i % 5 == 2 ? 0x76 : i % 5 == 3 ? 0x59 : 0x54));
        }
        return new String(encodedChars).intern();
    }
}
