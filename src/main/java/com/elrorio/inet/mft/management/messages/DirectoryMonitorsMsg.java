/*
 * Wraps an array of DirectoryMonitor objects in a message with an id and moves it over a stream
 * through XmlObjectAssembler under type code 152. There is no createOutgoing here, so every
 * instance takes its id from the constructor's caller. On restore, that caller is
 * Assembler.restore. The same array object is kept and returned, so changes a caller makes to its
 * elements show through the message. accept dispatches to a Handler, and the Assembler caches the
 * resolved message class in a shared static field.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DirectoryMonitorsMsg extends ManagerMsg {

    /**
     * Holds the caller's array reference itself; getMonitors returns that same reference.
     */
    private final DirectoryMonitor[] monitors;
    /**
     * Filled lazily by Assembler.getMessageClass and null until then.
     */
    static Class directoryMonitorsMsgClass;
    /**
     * Decoded once at class load. Index 1 is the message name, and index 0 is the label placed
     * before the id.
     */
    private static final String[] strings = {decodeString(toKeyedChars("")),
            decodeString(toKeyedChars(""))};

    public DirectoryMonitorsMsg(Session session, long id, DirectoryMonitor[] monitors) {
        super(session, id);
        // A null array is refused; an empty array passes this check.
        Assert.notNull(monitors);
        this.monitors = monitors;
    }

    public DirectoryMonitor[] getMonitors() {
        return monitors;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // Reports only the label and the id; the monitors do not appear in this text.
        return new StringBuffer().append(strings[0]
                ).append(id).toString();
    }

    /**
     * The cast requires a DirectoryMonitorsMsg.Handler and throws ClassCastException for any other
     * handler.
     */
    protected void accept(EventHandler handler) {
        ((DirectoryMonitorsMsg.Handler) handler).handle(this);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The checked exception becomes an unchecked Error that keeps it as the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decodes an obfuscated string constant.
    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();

        // Only a one-char input is XORed with this key; longer inputs are left for decodeString.
        final int KEY = 0x33;
        if (chars.length == 1) {
            chars[0] ^= (char) KEY;
        }

        return chars;
    }

    private static String decodeString(final char[] bs) {
        int i = 0;
        // Each char is XORed in place with the key for slot i % 5, so index 6 takes slot 1; the
        // String is interned before it is returned.
        for (int n = bs.length; i < n; i++) {
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 0x73;
                    break;
                case 1:
                    xor = 0x4f;
                    break;
                case 2:
                    xor = 0x43;
                    break;
                case 3:
                    xor = 0x5b;
                    break;
                default:
                    xor = 0x33;
                    break;
            }
            bs[i] ^= (char) xor;
        }
        return new String(bs).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        /**
         * The class name resolved by getMessageClass; this Assembler has no encoding string
         * because XmlObjectAssembler writes the body.
         */
        private static final String messageClassName = decodeString(toKeyedChars(""));

        public static final int MESSAGE_TYPE = 152;

        public int getMessageType() {
            return MESSAGE_TYPE;
        }
        public Class getMessageClass() {
            // The first call resolves the class and stores it in the outer field; later calls
            // reuse it.
            return DirectoryMonitorsMsg.directoryMonitorsMsgClass == null
                    ? (DirectoryMonitorsMsg.directoryMonitorsMsgClass = DirectoryMonitorsMsg.classForName(messageClassName))
                    : DirectoryMonitorsMsg.directoryMonitorsMsgClass;
        }

        public void store(ManagerMsg message, OutputStream out) throws IOException {
            DirectoryMonitorsMsg monitorsMsg = (DirectoryMonitorsMsg) message;
            // The whole array is handed to XmlObjectAssembler in one call, and the id is not
            // written here.
            XmlObjectAssembler.store(monitorsMsg.getMonitors(), out);
        }

        public ManagerMsg restore(Session session, long id, InputStream in)
                throws IOException {
            // The restored object is cast to DirectoryMonitor[], so a stream holding another type
            // fails with ClassCastException; a null result is refused by the constructor.
            DirectoryMonitor[] monitors = (DirectoryMonitor[])XmlObjectAssembler.restore(in);

            return new DirectoryMonitorsMsg(session, id, monitors);
        }

        private static char[] toKeyedChars(String s) {
            char[] chars = s.toCharArray();

            // This key also fills the default slot of this decodeString.
            final int KEY = 0x5c /* \ */ ;
            if (chars.length == 1) {
                chars[0] ^= (char) KEY;
            }

            return chars;
        }

        private static String decodeString(final char[] bs) {
            int i = 0;
            for (int n = bs.length; i < n; i++) {
                int xor;
                switch (i % 5) {
                    case 0:
                        xor = 0x6b /* k */ ;
                        break;
                    case 1:
                        xor = 0x27 /* ' */ ;
                        break;
                    case 2:
                        xor = 0x35 /* 5 */ ;
                        break;
                    case 3:
                        xor = 0x5f /* _ */ ;
                        break;
                    default:
                        xor = 0x5c /* \ */ ;
                        break;
                }
                bs[i] ^= (char) xor;
            }
            return new String(bs).intern();
        }
    }

    /**
     * Implement this to receive the monitors message through accept.
     */
    public interface Handler extends EventHandler {

        void handle(DirectoryMonitorsMsg directoryMonitorsMsg);
    }
}
