/*
 * Task that runs a LogQuery for a named service and line count and exposes the fetched log text.
 * The constructor hands TaskBase a localized task name and the query. execute8 starts the task,
 * checks that it succeeded and returns this so calls can chain. getLabel then reads the log text
 * from the query.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.LogQuery;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceStartTask5 extends TaskBase {

    private static final String taskName = xorDecode(toXorChars(""));

    public ServiceStartTask5(EventContext context, String serviceName, int numLines) {
        super(context, new StringResource(context, taskName).toString(), new LogQuery(context, serviceName, numLines));
    }

    public String getLabel() {
        // The cast to LogQuery relies on the constructor having handed TaskBase a LogQuery.
        return ((LogQuery) task).getLog();
    }

    public ServiceStartTask5 execute8() throws Throwable {
        start();
        // The success check follows start, so a failure surfaces from execute8 before getLabel
        // reads the log.
        assertSuccess();
        return this;
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // Only one-character input gets this XOR before xorDecode.
            chars[0] ^= 0x28;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        // Each char is XORed with a key chosen by its index modulo 5, and the result is interned.
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 83;
                    break;
                case 1:
                    chars[i] ^= 73;
                    break;
                case 2:
                    chars[i] ^= 29;
                    break;
                case 3:
                    chars[i] ^= 49;
                    break;
                default:
                    chars[i] ^= 40;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
