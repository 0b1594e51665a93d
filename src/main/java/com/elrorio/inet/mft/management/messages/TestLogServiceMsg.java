/*
 * Wraps a ServiceDescriptor as a manager message bound to a Session and a numeric id, and
 * dispatches itself to a TestLogServiceMsg.Handler. createOutgoing gets a fresh id from the
 * connection, while the nested Assembler converts the descriptor to and from one XML block. The
 * display strings and the class name are unmasked once, during static initialization, before any
 * instance reads them.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TestLogServiceMsg extends ManagerMsg {
    private final ServiceDescriptor descriptor;
    /**
     * Cache for the Class that Assembler.getMessageClass returns; it stays null until the first
     * call loads the class by name.
     */
    static Class class$com$elrorio$inet$mft$management$messages$TestLogServiceMsg;

    public TestLogServiceMsg(Session connection, long id, ServiceDescriptor descriptor) {
        super(connection, id);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public String getName() {
        return STRINGS[0];
    }

    public String getParametersString() {
        return STRINGS[1] + id;
    }

    /**
     * The handler must implement TestLogServiceMsg.Handler, otherwise the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((TestLogServiceMsg.Handler)eventHandler).handle(this);
    }

    public static TestLogServiceMsg createOutgoing(Session connection, ServiceDescriptor descriptor) {
        // The id is obtained by firing a GetIdRequest on the same connection before the
        // constructor runs, so each outgoing message costs one id request.
        return new TestLogServiceMsg(connection, (new GetIdRequest(connection)).fire().getId(), descriptor);
    }

    /**
     * A missing class surfaces as NoClassDefFoundError with the ClassNotFoundException as its
     * cause; the outer catch passes that, or any other throwable, on unchanged through rethrow.
     */
    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Only a one-character input gets this extra XOR, using the same value as decode's default
     * key. decode then XORs index 0 with 42, so the combined mask is 0x3a ^ 42 = 16.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3a;
        }
        return chars;
    }

    // Strings are stored masked and unmasked when the class loads.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles by position. Index 6 gives 6 % 5 = 1, so key 48. Index 9 gives 4, so
            // the default key 58.
            switch (i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // Throws a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final String STRINGS[] = {decode(toChars("")), decode(toChars(""))};

    public static class Assembler
        implements ManagerMsgAssembler
    {

        public int getMessageType()
        {
            return 122;
        }

        public Class getMessageClass()
        {
            // Loads the class by CLASS_NAME on the first call only and stores it in the outer
            // static field, so later calls skip Class.forName.
            return TestLogServiceMsg.class$com$elrorio$inet$mft$management$messages$TestLogServiceMsg != null ? TestLogServiceMsg.class$com$elrorio$inet$mft$management$messages$TestLogServiceMsg : (TestLogServiceMsg.class$com$elrorio$inet$mft$management$messages$TestLogServiceMsg = TestLogServiceMsg.loadClass(CLASS_NAME));
        }

        public void store(ManagerMsg message, OutputStream out)
            throws IOException
        {
            // Writes only the descriptor, so the id is not part of the body. Any other message
            // type fails the cast.
            XmlObjectAssembler.store(((TestLogServiceMsg)message).getDescriptor(), out);
        }

        public ManagerMsg restore(Session connection, long id, InputStream in)
            throws IOException
        {
            // Reads exactly the one block that store wrote. The connection and id come from the
            // caller, because store never writes them.
            ServiceDescriptor descriptor = (ServiceDescriptor)XmlObjectAssembler.restore(in);
            return new TestLogServiceMsg(connection, id, descriptor);
        }

        private static char[] toChars(String s)
        {
            char[] chars = s.toCharArray();
            if (chars.length == 1)
            {
                chars[0] ^= 0x3a;
            }
            return chars;
        }

        // Strings are stored masked and unmasked when the class loads.
        private static String decode(char[] chars)
        {
            for (int i = 0; i < chars.length; i++)
            {
                int key;
                // The key table differs from the outer decode, so CLASS_NAME and STRINGS use
                // separate masks.
                switch (i % 5)
                {
                    case 0:
                        key = 48;
                        break;
                    case 1:
                        key = 46;
                        break;
                    case 2:
                        key = 90;
                        break;
                    case 3:
                        key = 47;
                        break;
                    default:
                        key = 58;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

        private static final String CLASS_NAME = decode(toChars(""));
    }

    public interface Handler extends EventHandler {

        void handle(TestLogServiceMsg testLogServiceMsg);
    }
}
