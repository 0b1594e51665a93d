package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bundles a WebConfiguration, default cipher names, login resource property sets and logo bytes
 * into one manager message for a Session and id, and dispatches itself to a
 * WebConfigurationMsg.Handler. The nested Assembler writes the first three parts as separate XML
 * blocks and the logo as a raw byte block, then reads them back in the same order. No factory
 * builds this message, so the caller must supply the id.
 */
public class WebConfigurationMsg extends ManagerMsg {
    private final WebConfiguration configuration;
    private final String defaultCiphers[];
    private final TaggedProperties loginResources[];
    private final byte logo[];
    static Class class$com$elrorio$inet$mft$management$messages$WebConfigurationMsg;

    /**
     * Each argument goes through Assert.notNull before it is stored. The arrays are kept as given,
     * not copied.
     */
    public WebConfigurationMsg(Session connection, long id, WebConfiguration configuration, String defaultCiphers[], TaggedProperties loginResources[], byte logo[]) {
        super(connection, id);
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(defaultCiphers);
        this.defaultCiphers = defaultCiphers;
        Assert.notNull(loginResources);
        this.loginResources = loginResources;
        Assert.notNull(logo);
        this.logo = logo;
    }

    public WebConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to it change this message too.
     * The same holds for getLoginResources and getLogo.
     */
    public String[] getDefaultCiphers() {
        return defaultCiphers;
    }

    public TaggedProperties[] getLoginResources() {
        return loginResources;
    }

    public byte[] getLogo() {
        return logo;
    }

    public String getName() {
        // The indices are the reverse of the other messages here: the name is entry 1 and the
        // parameter prefix is entry 0.
        return STRINGS[1];
    }

    public String getParametersString() {
        return STRINGS[0] + id;
    }

    /**
     * The cast requires a WebConfigurationMsg.Handler; any other handler throws
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((WebConfigurationMsg.Handler)eventHandler).handle(this);
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the original as its cause, and
     * rethrows anything else unchanged.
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
        // The mask equals the default key 24. A single character at index 0 gets 24 ^ 40 = 48
        // overall.
        if (chars.length == 1) {
            chars[0] ^= 0x18;
        }
        return chars;
    }

    // Strings are stored masked and unmasked when the class loads.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 7 gives 7 % 5 = 2, so it uses key 126. Index 10 wraps back to key 40.
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 24;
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
            return 11;
        }

        public Class getMessageClass()
        {
            // Loads the class by CLASS_NAME only while the static cache is null, then reuses the
            // cached value.
            return WebConfigurationMsg.class$com$elrorio$inet$mft$management$messages$WebConfigurationMsg != null ? WebConfigurationMsg.class$com$elrorio$inet$mft$management$messages$WebConfigurationMsg : (WebConfigurationMsg.class$com$elrorio$inet$mft$management$messages$WebConfigurationMsg = WebConfigurationMsg.loadClass(CLASS_NAME));
        }

        public void store(ManagerMsg message, OutputStream out)
            throws IOException
        {
            // The order is fixed: configuration, ciphers, login resources, logo. restore reads the
            // parts in exactly this sequence, so changing either method alone misaligns the
            // stream.
            WebConfigurationMsg wcmessage = (WebConfigurationMsg)message;
            XmlObjectAssembler.store(wcmessage.getConfiguration(), out);
            XmlObjectAssembler.store(wcmessage.getDefaultCiphers(), out);
            XmlObjectAssembler.store(wcmessage.getLoginResources(), out);
            // The logo is written as a plain byte block without XML serialization, so restore must
            // use ByteBlock.readBytes for it.
            ByteBlock.writeBytes(wcmessage.getLogo(), out);
        }

        public ManagerMsg restore(Session connection, long id, InputStream in)
            throws IOException
        {
            WebConfiguration configuration = (WebConfiguration)XmlObjectAssembler.restore(in);
            // Each XML block must hold the expected type, otherwise the matching cast throws
            // ClassCastException.
            String defaultCiphers[] = (String[])XmlObjectAssembler.restore(in);
            TaggedProperties loginResources[] = (TaggedProperties[])XmlObjectAssembler.restore(in);
            byte logo[] = ByteBlock.readBytes(in);
            // The connection and id come from the caller, because store writes neither.
            return new WebConfigurationMsg(connection, id, configuration, defaultCiphers, loginResources, logo);
        }

        private static char[] toChars(String s)
        {
            char[] chars = s.toCharArray();
            if (chars.length == 1)
            {
                // 0x66 equals the default key 102 below. For one character the net mask is 102 ^
                // 84 = 50.
                chars[0] ^= 0x66;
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
                        key = 84;
                        break;
                    case 1:
                        key = 18;
                        break;
                    case 2:
                        key = 17;
                        break;
                    case 3:
                        key = 28;
                        break;
                    default:
                        key = 102;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

        private static final String CLASS_NAME = decode(toChars(""));
    }

    public interface Handler extends EventHandler {

        void handle(WebConfigurationMsg webConfigurationMsg);
    }
}
