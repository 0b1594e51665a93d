/*
 * Trigger container that receives user connect events. It binds itself to its domain on
 * construction, under an event class looked up by name and cached statically, and unbinds in
 * destroy. Each event passed to handle is forwarded unchanged to the inherited fireEvent.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;

public class UserConnectBinding extends TriggerContainer implements UserConnectEvent.Handler {

    static Class eventClass;

    private static final String eventClassName = decode(prepare(""));

    public UserConnectBinding(Domain d) {
        super(d);
        // Registers the instance with the domain set by super(d) as soon as it is constructed; it
        // stays bound until destroy is called.
        domain.bind(eventClass != null ? eventClass : (eventClass = loadClass(eventClassName)), this);
    }

    public void destroy() {
        // Uses the same cached class as the constructor, so the unbind matches the earlier bind.
        domain.unbind(eventClass != null ? eventClass : (eventClass = loadClass(eventClassName)), this);
    }

    public void handle(UserConnectEvent event) {
        fireEvent(event);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // A missing class is rethrown as NoClassDefFoundError with the ClassNotFoundException
            // as cause, so construction fails with an Error.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // XOR-decodes an obfuscated string constant
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xf;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0 ; i < chars.length ; i++) {
            int key;
            // XORs each character with one of five keys picked by index mod 5, then interns the
            // result.
            switch (i % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
