/*
 * Task wrapper that sends a ConnectRequest built from a login and password, titled with a string
 * resource whose key is decoded when the class loads. runAndCheck starts the task and then asserts
 * success, so a failed connection reaches the caller as a thrown Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ConnectRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ConnectTask extends TaskBase {
    public ConnectTask(EventContext context, String login, String password) {
        super(context, new StringResource(context, titleKey).toString(), new ConnectRequest(context, login, password));
    }

    public void runAndCheck() throws Throwable {
        start();
        assertSuccess();
    }

    /**
     * XORs each character in place with one of five constants picked by position modulo 5, then
     * interns the string.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i ++) {
            chars[i] ^= i % 5 == 0? (char)46 : i % 5 == 1? (char)94 : i % 5 == 2? (char)101 : i % 5 == 3? (char)59 : (char)127;
        }
        return new String(chars).intern();
    }

    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 127;
        }
        return chars;
    }



    private static final String titleKey;

    static {
        titleKey = xorToString(xorChars(""));
    }
}
