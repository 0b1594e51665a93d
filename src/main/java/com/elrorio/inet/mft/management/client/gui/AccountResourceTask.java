/*
 * Wraps a StoreAccountCommand for one resource id and Account in a TaskBase whose title comes from
 * a StringResource lookup. runAndWait starts the task and then asserts that it succeeded. The
 * resource key is built from characters when the class loads, so codes has to be initialized
 * before resourceName.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StoreAccountCommand;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

public final class AccountResourceTask extends TaskBase {
    /**
     * Key that xorToString cycles through; it is declared above resourceName because static fields
     * initialize in textual order, and resourceName's initializer reads codes.
     */
    private static final char[] codes = xorChars("\016}X)z");

    private static final String resourceName = xorToString(xorChars(""));

    public AccountResourceTask(EventContext context, String resourceId, Account data) {
        super(context, new StringResource(context, resourceName).toString(), 
            new StoreAccountCommand(context, resourceId, data));
    }

    /**
     * start has to run before assertSuccess so that there is an outcome to check; a failure
     * surfaces as a Throwable to the caller.
     */
    public void runAndWait() throws Throwable {
        start();
        assertSuccess();
    }
    
    /**
     * Only a one-character input is changed, XOR'd with 'z'; empty or longer strings come back as
     * plain char arrays.
     */
    private static char[] xorChars(String string){
        char[] chars = string.toCharArray();
        if(chars.length == 1){
            chars[0] = (char) (chars[0] ^ 'z');
        } 
        return chars;
    }

    // XOR-decodes an obfuscated string with a five-character key
    private static String xorToString(char[] encoded){
        char[] c = encoded;
        int l = c.length;
        // The key index wraps modulo the key length, so position 7 uses codes[2]; the input array
        // is overwritten in place.
        for (int i = 0; i < l; i++) {
            c[i] = (char) (c[i] ^ codes[i % codes.length]);
        }
        return new String(c).intern();
    }
}
