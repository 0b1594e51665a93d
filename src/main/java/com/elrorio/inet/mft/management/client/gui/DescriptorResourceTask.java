/*
 * Wraps a TestResourceTask for a ResourceDescriptor in a TaskBase whose title comes from a
 * StringResource lookup. runAndWait starts the task and then asserts that it succeeded. The title
 * key is built from characters when the class loads, so codes must be initialized before
 * resourceName.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.TestResourceTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.resources.ResourceDescriptor;

public final class DescriptorResourceTask extends TaskBase {
    /**
     * Declared above resourceName because static fields initialize in textual order and
     * resourceName's initializer reads this key.
     */
    private static final char[] codes = xorChars("Cp\\(w");

    private static final String resourceName = xorToString(xorChars(""));

    public DescriptorResourceTask(EventContext context, ResourceDescriptor data) {
        super(context, new StringResource(context, resourceName).toString(), new TestResourceTask(context, data));
    }

    /**
     * start must precede assertSuccess; a failure reaches the caller as a Throwable.
     */
    public void runAndWait() throws Throwable {
        start();
        assertSuccess();
    }
    
    /**
     * Only a one-character input is altered, XOR'd with 'w'.
     */
    private static char[] xorChars(String string){
        char[] chars = string.toCharArray();
        if(chars.length == 1){
            chars[0] = (char) (chars[0] ^ 'w');
        } 
        return chars;
    }
 
    // XOR-decodes an obfuscated string with a five-character key
    private static String xorToString(char[] encoded){
        char[] c = encoded;
        int l = c.length;
        for (int i = 0; i < l; i++) {
            c[i] = (char) (c[i] ^ codes[i % codes.length]);
        }
        return new String(c).intern();
    }    
}
