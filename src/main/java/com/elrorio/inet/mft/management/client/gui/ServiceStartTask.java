/*
 * Wraps a StartDomainsCommand in TaskBase under a title looked up by StringResource. The resource
 * key is built once when the class loads. execute4 runs the command and then checks that it
 * succeeded, returning nothing.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StartDomainsCommand;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceStartTask extends TaskBase {

    /**
     * Built once when the class loads and used only as the title's resource key.
     */
    private static final String resourceKey = xorToString(xorChars(""));

    public ServiceStartTask(EventContext context) {
        super(context, new StringResource(context,
            resourceKey).toString(),
            new StartDomainsCommand(context)
        );
    }

    public void execute4() throws Throwable {
        // start must come before assertSuccess so that the check sees the finished run.
        start();
        assertSuccess();
    }

    // Undoes the XOR obfuscation of the string constants
    private static String xorToString(char[] chars) {
        // Same five-key cycle by index modulo 5, with this class's keys.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x5a;
                    break;
                case 1:
                    key = 0x1d;
                    break;
                case 2:
                    key = 0x6f;
                    break;
                case 3:
                    key = 0x32;
                    break;
                default:
                    key = 0x41;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        // A one-char input also gets the fifth key applied, in place.
        if (chars.length == 1) {
            chars[0] ^= 0x41;
            return chars;
        }
        return chars;
    }
}
