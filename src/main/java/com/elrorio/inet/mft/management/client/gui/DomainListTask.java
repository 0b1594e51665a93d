/*
 * Task wrapper that runs a GetDomainsTask and exposes its DomainDescriptor array. runAndCheck
 * starts the task, asserts success and returns this, so a caller can chain getDomains onto a
 * successful run.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.GetDomainsTask;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class DomainListTask extends TaskBase {
    public DomainListTask(EventContext context) {
        super(context, new StringResource(context, titleKey).toString(), true,
                new GetDomainsTask(context));
    }

    /**
     * The cast relies on the inherited task being the GetDomainsTask given to the constructor;
     * call this after runAndCheck so the descriptors come from a finished, successful request.
     */
    public DomainDescriptor[] getDomains() {
        return ((GetDomainsTask)task).getDescriptors();
    }

    public DomainListTask runAndCheck() throws Throwable {
        start();
        assertSuccess();
        return this;
    }

    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 96;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i ++) {
            chars[i] ^= i % 5 == 0? (char)91 : i % 5 == 1? (char)44 : i % 5 == 2? (char)125 : i % 5 == 3? (char)95 : (char)96;
        }
        return new String(chars).intern();
    }

    private static final String titleKey;

    static {
        titleKey = xorToString(xorChars(""));
    }
}
