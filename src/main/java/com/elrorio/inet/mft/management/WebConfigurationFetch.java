/*
 * Fetches the web configuration from the manager in one request and reply, and exposes the parts
 * of the reply through getters. execute opens a session and registers assemblers for both the
 * request and the reply. It then sends the request and waits for a reply of the class named by
 * RESPONSE_CLASS_NAME. Finally it copies the configuration, default ciphers, login resources and
 * logo out of that reply. Before the first run every getter returns null, and the fields are
 * written without synchronization.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.messages.GetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.WebConfigurationMsg;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;

public final class WebConfigurationFetch extends ManagerTask {

    private static final ManagerMsgAssembler[] ASSEMBLERS = new ManagerMsgAssembler[]{
        new GetWebConfigurationMsg.Assembler(),
        new WebConfigurationMsg.Assembler()
    };

    /**
     * Names the reply class that sendAndAwait waits for; it is turned into a Class lazily through
     * classForName.
     */
    private static final String RESPONSE_CLASS_NAME = decode(prepare(""));

    /**
     * Cached on the first execute and read without locking, so concurrent first calls may each
     * resolve it and store the same Class object.
     */
    static Class responseClass;

    private WebConfiguration webConfiguration;
    private String[] defaultCiphers;
    private TaggedProperties[] loginResources;
    private byte[] logo;

    public WebConfigurationFetch(EventContext eventContext) {
        super(eventContext);
    }

    public WebConfiguration getWebConfiguration() {
        return webConfiguration;
    }

    public String[] getDefaultCiphers() {
        return defaultCiphers;
    }

    public TaggedProperties[] getLoginResources() {
        return loginResources;
    }

    public byte[] getLogo() {
        return logo;
    }

    protected void execute() throws Exception {
        // Cleared before connecting so a failed exchange leaves these two null rather than holding
        // a previous result; defaultCiphers and logo keep whatever the last successful run stored.
        webConfiguration = null;
        loginResources = null;
        Session connection = openConnection();
        registerAssemblers(connection, ASSEMBLERS);
        // The reply class is resolved and cached on first use; the cast assumes sendAndAwait
        // returns a WebConfigurationMsg.
        WebConfigurationMsg webConfigurationMsg = (WebConfigurationMsg)
                sendAndAwait(GetWebConfigurationMsg.createOutgoing(connection),
                        responseClass == null ? (responseClass = classForName(RESPONSE_CLASS_NAME)) : responseClass);
        webConfiguration = webConfigurationMsg.getConfiguration();
        defaultCiphers = webConfigurationMsg.getDefaultCiphers();
        loginResources = webConfigurationMsg.getLoginResources();
        logo = webConfigurationMsg.getLogo();
    }

    /**
     * Turns a missing class into an unchecked NoClassDefFoundError carrying the
     * ClassNotFoundException as its cause, so it can be called inside expressions and static
     * initializers without a throws clause.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] prepare(String s) {
        // Only a one-character input has its char XORed with 0x26; inputs of any other length pass
        // through unchanged to decode.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x26;
        }
        return chars;
    }

    // Restores an obfuscated string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        // Each char is XORed with the key for its index modulo 5, for example index 7 takes case 2
        // and key 48; the result is interned so equal constants share one String instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
