/*
 * Task that submits a SetDomainDescriptionRequest for a domain with the given isStartable string,
 * labeled by a string resource. runTask calls start and then assertSuccess, so an unsuccessful
 * outcome surfaces as a Throwable to whoever runs the task.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.SetDomainDescriptionRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class StartableTask extends TaskBase {

    private static final String resourceKey = xorToString(xorChars(""));

    public StartableTask(EventContext context, String domain, String isStartable) {
        // The label is resolved when the task is created, from the resource under resourceKey.
        super(context, new StringResource(context, resourceKey).toString(), new SetDomainDescriptionRequest(context, domain, isStartable));
    }


    public void runTask() throws Throwable {
        start();
        assertSuccess();
    }

    // First step of decoding an obfuscated string constant.
    private static char[] xorChars(String string) {
        // Only a one-character input is altered; other input passes to xorToString unchanged.
        char[] res = string.toCharArray();
        if (res.length == 1){
            res[0] ^= 11;
        }
        return res;
    }

    // Second step: XORs each char with a key repeating every five positions.
    private static String xorToString(char[] chars){
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 12 : (i % 5 == 1 ? 17 : (i % 5 == 2 ? 4 : (i % 5 == 3 ? 98 : 11)))));
        }
        return new String(chars).intern();
    }
}
