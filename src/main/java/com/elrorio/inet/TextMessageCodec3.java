/*
 * A codec for TextMessageEvent that writes the command name and then the event text as two tokens
 * separated by strings[0]. readCommand reads the first token and returns null if it does not match
 * the name, ignoring case; otherwise it reads the text and creates an event for the session. The
 * command class is loaded once and kept in a static field on TextMessageEvent. isListed returns
 * false, so this command is unlisted.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextMessageCodec3 implements Codec2 {

    private static final String[] strings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),};

    public String getCommandName() {
        return strings[2];
    }

    public Class getCommandClass() {
        // The first call loads the class named by strings[1] into TextMessageEvent.cachedClass;
        // later calls reuse that field.
        return TextMessageEvent.cachedClass == null ? (TextMessageEvent.cachedClass = TextMessageEvent.loadClass(strings[1])) : TextMessageEvent.cachedClass;
    }

    public String getDescription() {
        return strings[3];
    }

    public boolean isListed() {
        return false;
    }

    public void writeCommand(final Command command, final OutputStream out) throws IOException {
        final TextMessageEvent event = (TextMessageEvent) command;
        MessageIO.writeToken(getCommandName(), strings[0], false, false, out);
        // Only the text token is written with the last flag true, matching the true flag
        // readCommand uses when it reads the text.
        MessageIO.writeToken(event.getText(), strings[0], false, true, out);
    }

    public Command readCommand(final Session session, final InputStream in) throws IOException {
        final String tag = MessageIO.readToken(in, false, strings[0]);
        // The tag is compared ignoring case; on a mismatch nothing more is read from the stream.
        if (!tag.equalsIgnoreCase(getCommandName())) {
            return null;
        }
        final String text = MessageIO.readToken(in, true, strings[0]);
        return new TextMessageEvent(session, text);
    }

    private static char[] toXorChars(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is XORed; other inputs are returned unchanged.
            chars[0] ^= 98;
        }
        return chars;
    }
    
    // Restores an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(final char[] cryptic) {
        final char[] clear = cryptic;
        // For index 3 the key is 87, since 3 % 5 = 3.
        for (int i = 0, j = clear.length; i < j; ++i) {
            final int keyByte;
            switch (i % 5) {
                case 0:
                    keyByte = 54;
                    break;
                case 1:
                    keyByte = 76;
                    break;
                case 2:
                    keyByte = 107;
                    break;
                case 3:
                    keyByte = 87;
                    break;
                default:
                    keyByte = 98;
                    break;
            }
            clear[i] ^= keyByte;
        }
        return new String(clear).intern();
    }
}
