/*
 * Converts OK messages to and from their wire payload under type code 3. store writes no bytes and
 * only asserts that the message has the expected class. restore ignores the stream and builds an
 * OkMsg from the session and the id the channel already read. The class used in that check is
 * loaded by name once and kept in a static field.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OkMsgAssembler implements ManagerMsgAssembler {
    static Class messageClass;
    private static final String[] strings;

    static { 
        strings = new String[] { unmask(toMaskedChars("")), unmask(toMaskedChars("")), };
    } 

    public int getMessageType() {
        return 3;
    }

    public Class getMessageClass() {
        // Loads the class on the first call and returns the cached value on later calls.
        return messageClass==null ? messageClass = classForName(strings[0]) : messageClass;
    }

    public void store(ManagerMsg msg, OutputStream stream) throws IOException {
        Assert.areEqual(getMessageClass(), msg.getClass(), strings[1]);
    }

    public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
        return new OkMsg(session, id);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Wraps ClassNotFoundException as the cause of a NoClassDefFoundError, turning a
            // checked failure into an error.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x71;
        }
        return chars;
    }

    // Restores an encoded string constant.
    private static String unmask(char[] chars) {
        // Same per-index five-key XOR cycle as the other classes, with this class's own keys.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
