/*
 * Wraps an array of configuration descriptors as a manager message tied to a session and an id.
 * The nested Assembler reports type code 22 and this class. Its store writes the configurations
 * array through XmlObjectAssembler as one object, and its restore reads that one object back as
 * Configuration[] before rebuilding the message with the given session and id. accept hands the
 * message to a handler that must implement the nested Handler interface.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DefaultConfigurationsMsg extends ManagerMsg {

    /**
     * Held by reference with no copy; getConfigurations and store both read this same array.
     */
    private final Configuration configurations[];
    /**
     * Filled in once during class initialization; index 1 gives getName and index 0 is placed
     * before the id in getParametersString.
     */
    private static final String[] STRINGS = {decode(prepare("")),
            decode(prepare(""))};

    public DefaultConfigurationsMsg(Session session, long id, Configuration[] configurations) {
        super(session, id);
        // The null check runs before assignment, so restore cannot build a message around a null
        // array.
        Assert.notNull(configurations);
        this.configurations = configurations;
    }

    public Configuration[] getConfigurations() {
        return configurations;
    }

    public String getName() {
        return STRINGS[1];
    }

    public String getParametersString() {
        return STRINGS[0] + id;
    }

    /**
     * The cast fails with ClassCastException for a handler that does not implement
     * DefaultConfigurationsMsg.Handler.
     */
    protected void accept(EventHandler handler) {
        ((DefaultConfigurationsMsg.Handler) handler).handle(this);
    }

    // Decodes the obfuscated string constants.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Only one-character input takes this extra XOR; every other length is returned unchanged
        // as a char array.
        if (chars.length == 1) {
            chars[0] ^= 0x42;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The index modulo 5 picks one of five keys for each character, so the keys cycle
            // every five characters.
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned so that equal decoded values share one pooled String.
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 22;
        }

        public Class getMessageClass() {
            return DefaultConfigurationsMsg.class;
        }

        public void store(ManagerMsg msg, OutputStream stream) throws IOException {
            // Written as a single object, and restore reads back exactly one.
            Configuration configurations[] = ((DefaultConfigurationsMsg) msg).getConfigurations();
            XmlObjectAssembler.store(configurations, stream);
        }

        public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
            // ClassCastException is thrown here if the stream holds anything but a Configuration
            // array.
            Configuration configurations[] = (Configuration[]) XmlObjectAssembler.restore(stream);
            return new DefaultConfigurationsMsg(session, id, configurations);
        }
    }

    public interface Handler extends EventHandler {

        void handle(DefaultConfigurationsMsg defaultConfigurationsMsg);
    }
}
