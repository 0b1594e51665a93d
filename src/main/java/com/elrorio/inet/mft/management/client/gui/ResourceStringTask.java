/*
 * Runs a StartDomainTask for the given string as a TaskBase with a localized title. execute14
 * starts it, requires success and returns the task for chaining.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StartDomainTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

public final class ResourceStringTask extends TaskBase {

    /**
     * Title resource key, computed once at class load by xorChars and then xorToString.
     */
    private static final String titleKey = xorToString(xorChars(""));

    public ResourceStringTask(EventContext context, String string) {
        super(
                context,
                new StringResource(context, titleKey).toString(),
                new StartDomainTask(context, string));
    }

    /**
     * start must come before assertSuccess, which checks its outcome; any failure propagates as a
     * Throwable.
     */
    public ResourceStringTask execute14() throws Throwable {
        start();
        assertSuccess();
        return this;
    }

    /**
     * Only an input of exactly one character is changed: it is XORed with '\017' before
     * xorToString runs.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] = (char)(chars[0] ^ '\017');
        return chars;
    }

    private static String xorToString(char[] chars) {
        // Each character is XORed with '+', '{', '\036', '\016' or '\017', chosen by index mod 5;
        // for example, index 1 uses '{'. The result is interned.
        for (int i = 0, ii = chars.length; i < ii; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ '+');
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ '{');
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ '\036');
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ '\016');
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ '\017');
                    break;
            }
        }
        return new String(chars).intern();
    }

}
