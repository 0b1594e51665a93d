/*
 * Background task for testing a connection. Its title is a string resource looked up under a key
 * built at class load, and its work is a DeleteGroupRequest created from the context, type and
 * host. executeAndCheck starts the task and then calls assertSuccess, passing on any Throwable
 * that assertSuccess raises.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DeleteGroupRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class TestConnectionTask extends TaskBase {


    private static final String titleKey = xorToString(xorChars(""));

    
    public TestConnectionTask(EventContext context, String type, String host) {
        super(context, new StringResource(context, titleKey).toString(), new DeleteGroupRequest(context, type, host));
    }

    public void executeAndCheck() throws Throwable {
        start();
        assertSuccess();
    }

    /**
     * Only a one-character input is altered, by XOR with a fixed value; input of any other length
     * is returned unchanged.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if(chars.length == 1)
            chars[0] = (char) (chars[0] ^ 40);
        return chars;
    }

    /**
     * XORs each character in place with a value chosen by its index modulo 5 and interns the
     * result.
     */
    private static String xorToString(final char[] arr) {
        for(int i=0, len=arr.length;i<len;i++)
            arr[i] = (char) (arr[i] ^ (i % 5 == 0 ? 69 : i % 5 == 1 ? 61 : i % 5 == 2 ? 121 : i % 5 == 3 ? 31 : 40));
        return new String(arr).intern();
    }
}
