/*
 * Encodes text messages as one line per frame under type id 1. writeMessage checks the message
 * type and encodes the text with the charset named by strings[0]. It then writes the type byte,
 * the text bytes and a newline in a single write. readMessage reads a line and wraps it in a
 * TextMessage, and the message class is loaded by name on first use and cached.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LineTextCodec extends MessageCodec4 {

    private static final byte TYPE_ID = 0x01;

    private static final String[] strings = {

          /* 0 */ xorDecode(toXorChars("")),
          /* 1 */        xorDecode(toXorChars(""))
    };

    public byte getTypeId() {
        return TYPE_ID;
    }

    static Class cachedClass;
    public Class getMessageClass() {
        // Cached in a static field; strings[1] names the class to load.
        return cachedClass == null ? (cachedClass = loadClass(strings[1])) : cachedClass;
    }

    public Message readMessage(InputStream input) throws IOException {
        String line = readLine(input);
        return new TextMessage(line);
    }

    public void writeMessage(Message message, OutputStream output) throws IOException {
        checkType(message);
        byte[] b = ((TextMessage) message).getText().getBytes(strings[0]);
        // The two extra bytes hold the type id in front and the newline at the end, so a 5-byte
        // text gives a 7-byte frame.
        byte[] frame = new byte[b.length + 2];
        frame[0] = TYPE_ID;
        System.arraycopy(b, 0, frame, 1, b.length);
        frame[frame.length - 1] = '\n';
        // The frame goes out in one write call, so its parts reach the stream together.
        output.write(frame);
    }
    
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    
    
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 41);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 122 : i % 5 == 1 ? 54 : i % 5 == 2 ? 19 : i % 5 == 3 ? 69 : 41));
        }
        return new String(chars).intern();
    }
    
}
