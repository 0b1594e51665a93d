/*
 * Defines a manager message that asks for a number of log lines for a named domain, and carries
 * that domain name and line count with its id. createOutgoing takes a fresh id from a
 * GetIdRequest. The constructor requires a non-null domain and a non-negative count. On store the
 * Assembler writes the domain as an encoded string and then the count as an unsigned int, and
 * restore reads them back in that same order. The message class is loaded by name once and cached
 * in logMsgClass, and accept dispatches to a Handler. Text pieces come from static arrays built at
 * class load by xorChars and decodeString.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.UnsignedInt;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Manager message carrying a domain name and a number of log lines.
 */
public class GetLogMsg extends ManagerMsg {
    //region Fields
    private final String domainName;
    /**
     * Number of log lines; the constructor keeps it at zero or above.
     */
    private final int lines;
    /**
     * Cached result of Assembler.getMessageClass, null until the first call.
     */
    static Class logMsgClass;
    /**
     * Index 0 is the name, index 1 the message for the lines assertion, and indexes 3, 2 and 4 are
     * the separators getParametersString places before id, domainName and lines.
     */
    private static final String[] strings = {decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars(""))};
    //endregion

    public static GetLogMsg createOutgoing(Session session, String domainName, int lines) {
        // One GetIdRequest is fired per call; domainName and lines then go through the
        // constructor's checks.
        return new GetLogMsg(session, new GetIdRequest(session).fire().getId(), domainName, lines);
    }

    public GetLogMsg(Session session, long id, String domainName, int lines) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        // Zero lines passes the check; a negative count such as -1 fails it.
        Assert.greaterOrEqual(lines, 0L, strings[1]);
        this.lines = lines;
    }

    //region Accessors
    public String getDomainName() {
        return domainName;
    }

    public int getLines() {
        return lines;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        return strings[3] + id + strings[2] + domainName + strings[4] + lines;
    }
    //endregion

    protected void accept(EventHandler eventHandler) {
        ((GetLogMsg.Handler) eventHandler).handle(this);
    }

    /**
     * Rethrows a missing class as NoClassDefFoundError with the ClassNotFoundException as its
     * cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    // First step of decoding the obfuscated string literals
    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        // Only single-character arrays are changed here.
        if (chars.length == 1) {
            chars[0] ^= '/';
        }
        return chars;
    }

    // Second step: XOR each character with a key cycling over five values
    private static String decodeString(char[] chars) {
        int i = 0;
        for (int len = chars.length; i < len; i++) {
            // Index modulo 5 picks the key, e.g. index 3 is XORed with 35 and index 8 with 35
            // again.
            switch(i % 5) {
                case 0:
                    chars[i] ^= 65;
                    continue;
                case 1:
                    chars[i] ^= 92;
                    continue;
                case 2:
                    chars[i] ^= 16;
                    continue;
                case 3:
                    chars[i] ^= 35;
                    continue;
                default:
                    chars[i] ^= 47;
            }
        }

        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {
        //region Fields
        private static final String[] strings = {decodeString(xorChars("")), decodeString(xorChars(""))};
        //endregion

        public int getMessageType() {
            // Type code this assembler reports for log requests.
            return 70;
        }

        public Class getMessageClass() {
            // strings[1] names the class to load; the result is cached in the outer static field.
            return GetLogMsg.logMsgClass == null ? (GetLogMsg.logMsgClass = GetLogMsg.loadClass(strings[1])) : GetLogMsg.logMsgClass;
        }

        public void store(ManagerMsg msg, OutputStream outputStream) throws IOException {
            // Casts without a class check, so any message that is not a GetLogMsg throws
            // ClassCastException here.
            GetLogMsg logMsg = (GetLogMsg) msg;
            // The domain is written with strings[0] as the encoding argument, and restore reads it
            // with the same argument so both sides agree.
            ByteBlock.writeEncodedString(logMsg.getDomainName(), strings[0], outputStream);
            // The int is widened to long for the unsigned writer; the constructor has already kept
            // it non-negative.
            UnsignedInt.writeUnsignedInt((long) logMsg.getLines(), outputStream);
        }

        public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
            String domainName = ByteBlock.readEncodedString(inputStream, strings[0]);
            // Narrowing to int turns values above Integer.MAX_VALUE negative, e.g. 2147483648
            // becomes -2147483648, which the constructor's lines check then rejects.
            int lines = (int) UnsignedInt.readUnsignedInt(inputStream);
            return new GetLogMsg(session, id, domainName, lines);
        }

        // First step of decoding the obfuscated string literals
        private static char[] xorChars(String text) {
            char[] chars = text.toCharArray();
            if (chars.length == 1) {
                // Same constant as the outer class's, though the nested class keeps its own
                // cycling keys.
                chars[0] ^= '/';
            }
            return chars;
        }

        // Second step: XOR each character with a key cycling over five values
        private static String decodeString(char[] chars) {
            int i = 0;
            for (int len = chars.length; i < len; i++) {
                // Keys cycle by index modulo 5, e.g. index 4 uses the default key 47.
                switch(i % 5) {
                    case 0:
                        chars[i] ^= 76;
                        continue;
                    case 1:
                        chars[i] ^= 75;
                        continue;
                    case 2:
                        chars[i] ^= 100;
                        continue;
                    case 3:
                        chars[i] ^= 65;
                        continue;
                    default:
                        chars[i] ^= 47;
                }
            }

            return new String(chars).intern();
        }

    }

    public interface Handler extends EventHandler {

        /**
         * Called from accept with the message.
         */
        void handle(GetLogMsg getLogMsg);
    }
}
