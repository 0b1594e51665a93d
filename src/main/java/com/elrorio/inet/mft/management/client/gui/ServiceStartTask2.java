/*
 * Wraps a TestAuthenticationServiceTask for one service descriptor, user name and password in a
 * TaskBase with a localized title, and lets callers run it and wait for the outcome.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.TestAuthenticationServiceTask;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceStartTask2 extends TaskBase {
    /**
     * Resource key, decoded once at class load and resolved through StringResource on each
     * construction.
     */
    private static final String titleKey = xorToString(xorChars(""));

    public ServiceStartTask2(EventContext context, ServiceDescriptor serviceDescriptor, String userName, String password) {
        super(context, (new StringResource(context, titleKey)).toString(), new TestAuthenticationServiceTask(context, serviceDescriptor, userName, password));
    }

    /**
     * start runs before assertSuccess, so the check applies to this run. The method declares
     * Throwable, so callers must handle whatever failure it raises.
     */
    public void await() throws Throwable {
        this.start();
        this.assertSuccess();
    }

    /**
     * Single-character strings get an extra XOR with 53 first; longer ones are returned as plain
     * char arrays.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 53);
        }

        return chars;
    }

    // Decodes a string constant with a repeating five-character XOR mask
    private static String xorToString(char[] chars) {
        // Position mod 5 picks the mask: index 6 gives 1 and so 'q', and index 8 gives 3 and so
        // the char with code 0x12.
        for (int i = 0; i < chars.length; i++) {
            char mask;
            switch(i % 5) {
            case 0:
                mask = 'e';
                break;
            case 1:
                mask = 'q';
                break;
            case 2:
                mask = '\'';
                break;
            case 3:
                mask = '\u0012';
                break;
            default:
                mask = '5';
            }

            chars[i] = (char)(chars[i] ^ mask);
        }

        return (new String(chars)).intern();
    }
}
