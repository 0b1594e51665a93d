/*
 * Wraps a GetAccessRulesTask for a named service in a TaskBase with a localized title. Callers run
 * execute17 and then read the rules through getAccessRules.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.GetAccessRulesTask;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class IpAccessRulesTask extends TaskBase {

    public IpAccessRulesTask(EventContext eventContext, String name) {
        super(eventContext, new StringResource(eventContext, title).toString(), new GetAccessRulesTask(eventContext, name));
    }

    /**
     * The cast relies on the task handed to super in the constructor. The rules are meaningful
     * only after the task has run.
     */
    public IPAccessRule[] getAccessRules() {
        return ((GetAccessRulesTask)task).getRules();
    }

    /**
     * start runs the task, and assertSuccess throws if it failed. Returning this allows chaining,
     * as in new IpAccessRulesTask(ctx, name).execute17().getAccessRules().
     */
    public IpAccessRulesTask execute17() throws Throwable {
        start();
        assertSuccess();
        return this;
    }

    private static final String title = xorToString(xorChars(""));

    /**
     * Only a one-character string is altered, with its char XORed with 69. Other lengths are
     * returned unchanged.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 69);
        }
        return chars;
    }

    // reverses the XOR encoding of the string constants
    private static String xorToString(char[] chars) {
        // The key depends on the position modulo 5, in the order 'a', 's', 0x12, '.', 'E'. Index 5
        // wraps back to 'a'.
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 'a');
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 's');
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 0x12);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ '.');
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 'E');
                    break;
            }
        }
        return new String(chars).intern();
    }
}
