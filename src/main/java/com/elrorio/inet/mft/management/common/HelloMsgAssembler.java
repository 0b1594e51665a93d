/*
 * Converts hello messages to and from their wire payload for the message channel, under type code
 * 1. The channel writes the type and id itself, so store writes no bytes and only checks that the
 * message is of the expected class. restore ignores the stream and rebuilds a hello from the
 * session and the id. The message class is resolved by name on first use and cached in a static
 * field.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HelloMsgAssembler implements ManagerMsgAssembler {
    static Class messageClass;
    private static final String[] strings;

    static { 
        strings = new String[] { unmask(toMaskedChars("")), unmask(toMaskedChars("")), };
    } 

    public int getMessageType() {
        return 1;
    }

    public Class getMessageClass() {
        // Resolves the class by name on the first call and reuses the cached result on later
        // calls.
        return messageClass==null ? messageClass = classForName(strings[1]) : messageClass;
    }

    public void store(ManagerMsg msg, OutputStream stream) throws IOException {
        // The assertion is the whole body, so a hello adds nothing after the type byte and id that
        // the channel writes.
        Assert.areEqual(getMessageClass(), msg.getClass(), strings[0]);
    }

    public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
        return HelloMsg.createIncoming(session, id);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrows a missing class as an error with the original exception attached as its
            // cause, so callers need not catch a checked exception.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4d;
        }
        return chars;
    }

    // Restores an encoded string constant.
    private static String unmask(char[] chars) {
        // Same position-keyed XOR cycle as the other classes, but with this class's own five keys.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
