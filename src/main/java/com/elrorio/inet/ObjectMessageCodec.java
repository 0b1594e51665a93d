/*
 * A codec that moves a ProtocolAddressRequest to and from a byte stream as two tokens: the command
 * name, then the connection spec formatted by ConnectionStringCodec. readCommand checks the first
 * token against the command name and, on a match, parses the second token into a new request bound
 * to the session. The command class is loaded on first use and kept in a static field on
 * ProtocolAddressRequest, which all callers share.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ObjectMessageCodec implements Codec2 {

    private static final String[] strings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),};

    public String getCommandName() {
        return strings[1];
    }

    public Class getCommandClass() {
        // The first call loads the class named by strings[2] and stores it, and later calls return
        // the stored Class.
        return ProtocolAddressRequest.cachedClass == null ? (ProtocolAddressRequest.cachedClass = ProtocolAddressRequest.loadClass(strings[2])) : ProtocolAddressRequest.cachedClass;
    }

    public String getDescription() {
        return strings[0];
    }

    public boolean isListed() {
        // This command is listed, unlike the one in TextMessageCodec3.
        return true;
    }

    public void writeCommand(final Command command, final OutputStream out) throws IOException {
        final ProtocolAddressRequest objectMessage = (ProtocolAddressRequest) command;
        // Both tokens use strings[3] as the separator argument; only the second is written with
        // the last flag true.
        MessageIO.writeToken(getCommandName(), strings[3], false, false, out);
        MessageIO.writeToken(ConnectionStringCodec.format(objectMessage.getConnectionSpec(), true, true), strings[3], false, true, out);
    }

    public Command readCommand(final Session session, final InputStream in) throws IOException {
        final String tag = MessageIO.readToken(in, false, strings[3]);
        // The name is compared ignoring case; on a mismatch nothing more is read and null is
        // returned instead of a command.
        if (!tag.equalsIgnoreCase(getCommandName())) {
            return null;
        }
        // The spec token is read with the flag set to true, mirroring how writeCommand wrote it,
        // and the two optional arguments of parse are passed as null.
        final ConnectionSpec connectionSpec2 = ConnectionStringCodec.parse(MessageIO.readToken(in, true, strings[3]), null, null);
        return new ProtocolAddressRequest(session, connectionSpec2);
    }

    private static char[] toXorChars(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is XORed; other lengths pass through unchanged.
            chars[0] ^= 115;
        }
        return chars;
    }
    
    // Restores an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(final char[] cryptic) {
        final char[] clear = cryptic;
        // Each character is XORed with the key value at position i % 5; for example, index 6 uses
        // 23.
        for (int i = 0, j = clear.length; i < j; ++i) {
            final int keyByte;
            switch (i % 5) {
                case 0:
                    keyByte = 13;
                    break;
                case 1:
                    keyByte = 23;
                    break;
                case 2:
                    keyByte = 86;
                    break;
                case 3:
                    keyByte = 48;
                    break;
                default:
                    keyByte = 115;
                    break;
            }
            clear[i] ^= keyByte;
        }
        return new String(clear).intern();
    }
}
