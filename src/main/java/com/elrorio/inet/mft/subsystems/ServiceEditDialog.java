/*
 * A task dialog that applies a service descriptor to one host. The constructor resolves the title
 * from a resource key and hands TaskBase a SetSyslogServiceTask for the host and descriptor.
 * runAndVerify then starts that task and asserts that it succeeded.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.management.client.gui.TaskBase;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.SetSyslogServiceTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

public final class ServiceEditDialog extends TaskBase {

    /**
     * Rebuilt at class load by passing a literal through xorChars and then xorToString.
     */
    private static final String titleKey = xorToString(xorChars(""));

    public ServiceEditDialog(EventContext eventContext, String host, ServiceDescriptor descriptor) {
        super(eventContext, new StringResource(eventContext, titleKey).toString(), new SetSyslogServiceTask(eventContext, host, descriptor));
    }

    /**
     * start must run before assertSuccess, and anything either call throws reaches the caller
     * through the declared Throwable.
     */
    public void runAndVerify() throws Throwable {
        start();
        assertSuccess();
    }

    /**
     * Changes only a one-character input, XORing it with 57 in place; longer inputs come back
     * untouched.
     */
    private static char[] xorChars(String str) {
        char[] arr = str.toCharArray();
        if (arr.length == 1) {
            arr[0] = (char) (arr[0] ^ 57);
        }
        return arr;
    }

    /**
     * XORs each char with one of five keys picked by its index mod 5 (index 0 uses 115, index 6
     * uses 75), writes it back into the array, and interns the result.
     */
    private static String xorToString(char[] arr) {
        for (int i = 0, len = arr.length; i < len; ++i) {
            char c = arr[i];
            switch (i % 5) {
                case 0:
                    c = (char) (c ^ 115);
                    break;
                case 1:
                    c = (char) (c ^ 75);
                    break;
                case 2:
                    c = (char) (c ^ 22);
                    break;
                case 3:
                    c = (char) (c ^ 23);
                    break;
                default:
                    c = (char) (c ^ 57);
            }
            arr[i] = c;
        }
        return new String(arr).intern();
    }
}
