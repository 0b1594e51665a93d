/*
 * Wraps a DeleteResourceRequest2 for a service in a domain in a TaskBase with a resource-based
 * title. execute11 runs the request and then checks it, and its throws Throwable lets failures
 * from either step reach the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DeleteResourceRequest2;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceTask extends TaskBase {

    private static final String titleKey = decodeString(prepareCharacters(""));

    public ServiceTask(EventContext context, String serviceName, String domainName) {
        super(context, new StringResource(context, titleKey).toString(),
                new DeleteResourceRequest2(context, serviceName, domainName));
    }

    public void execute11() throws Throwable {
        // The outcome can only be checked after the task has run, so start must come before
        // assertSuccess.
        start();
        assertSuccess();
    }

    /**
     * Only a one-character input is changed, XORed with 25, the value decodeString uses at
     * positions 4, 9 and so on.
     */
    private static char[] prepareCharacters(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 25);
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value repeating key.
    private static String decodeString(char[] chars) {
        // Index 6 gives 6 % 5 = 1, so key 20.
        for (int i = 0, len = chars.length; i < len; i++) {
            int o = 0;
            switch (i % 5) {
                case 0:
                    o = 56;
                    break;
                case 1:
                    o = 20;
                    break;
                case 2:
                    o = 64;
                    break;
                case 3:
                    o = 68;
                    break;
                default:
                    o = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ o);
        }
        return new String(chars).intern();
    }

}
