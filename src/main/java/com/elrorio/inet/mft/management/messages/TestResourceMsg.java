package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Carries a ResourceDescriptor as a manager message on a Session with a numeric id, and dispatches
 * itself to a TestResourceMsg.Handler. createOutgoing requests a new id from the connection. The
 * nested Assembler writes the descriptor as one XML block and rebuilds the message from it, using
 * a session and id supplied by its caller. The names and the class name are unmasked during static
 * initialization.
 */
public class TestResourceMsg extends ManagerMsg {
    private final ResourceDescriptor descriptor;
    /**
     * Lazily filled by Assembler.getMessageClass and reused on every later call.
     */
    static Class class$com$elrorio$inet$mft$management$messages$TestResourceMsg;

    public TestResourceMsg(Session connection, long id, ResourceDescriptor descriptor) {
        super(connection, id);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    public String getName() {
        return STRINGS[0];
    }

    public String getParametersString() {
        return STRINGS[1] + id;
    }

    /**
     * A handler that does not implement TestResourceMsg.Handler makes the cast throw
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((TestResourceMsg.Handler)eventHandler).handle(this);
    }

    public static TestResourceMsg createOutgoing(Session connection, ResourceDescriptor descriptor) {
        // The id comes from a GetIdRequest fired on the same connection, so the message and its id
        // share one session.
        return new TestResourceMsg(connection, (new GetIdRequest(connection)).fire().getId(), descriptor);
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the original as its cause, and
     * passes every throwable on through rethrow.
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

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // The mask 0x42 equals decode's default key. For a single character the net mask is 0x42 ^
        // 47 = 66 ^ 47 = 109.
        if (chars.length == 1) {
            chars[0] ^= 0x42;
        }
        return chars;
    }

    // Strings are stored masked and unmasked when the class loads.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 3 and index 8 both map to 8 % 5 = 3, so both use key 80.
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 66;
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
            return 123;
        }

        public Class getMessageClass()
        {
            // Resolves the class by CLASS_NAME once and caches it in TestResourceMsg's static
            // field.
            return TestResourceMsg.class$com$elrorio$inet$mft$management$messages$TestResourceMsg != null ? TestResourceMsg.class$com$elrorio$inet$mft$management$messages$TestResourceMsg : (TestResourceMsg.class$com$elrorio$inet$mft$management$messages$TestResourceMsg = TestResourceMsg.loadClass(CLASS_NAME));
        }

        public void store(ManagerMsg message, OutputStream out)
            throws IOException
        {
            // Serializes only the descriptor, so the id is not part of the body.
            XmlObjectAssembler.store(((TestResourceMsg)message).getDescriptor(), out);
        }

        public ManagerMsg restore(Session connection, long id, InputStream in)
            throws IOException
        {
            // The block must hold a ResourceDescriptor, otherwise the cast throws. The id and
            // connection are passed in, not read.
            ResourceDescriptor descriptor = (ResourceDescriptor)XmlObjectAssembler.restore(in);
            return new TestResourceMsg(connection, id, descriptor);
        }

        private static char[] toChars(String s)
        {
            char[] chars = s.toCharArray();
            if (chars.length == 1)
            {
                // 0x28 matches the default key 40 below. For index 0 the net mask is 40 ^ 78 =
                // 102.
                chars[0] ^= 0x28;
            }
            return chars;
        }

        // Strings are stored masked and unmasked when the class loads.
        private static String decode(char[] chars)
        {
            for (int i = 0; i < chars.length; i++)
            {
                int key;
                switch (i % 5)
                {
                    case 0:
                        key = 78;
                        break;
                    case 1:
                        key = 24;
                        break;
                    case 2:
                        key = 100;
                        break;
                    case 3:
                        key = 26;
                        break;
                    default:
                        key = 40;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

        private static final String CLASS_NAME = decode(toChars(""));
    }

    public interface Handler extends EventHandler {

        void handle(TestResourceMsg testResourceMsg);
    }
}
