/*
 * Defines a task that sends a SetDatastoreServiceRequest for a given service type and descriptor.
 * The task's display text is looked up through StringResource, using a key built when the class
 * loads by xorChars and xorToString. execute5 starts the task and then asserts that it succeeded,
 * and any Throwable propagates to the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.SetDatastoreServiceRequest;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceCreationTask
        extends TaskBase {

    private static final String resourceKey = xorToString(xorChars(""));

    public ServiceCreationTask(EventContext context, String type, ServiceDescriptor descriptor) {
        super(context, new StringResource(context, resourceKey).toString(), new SetDatastoreServiceRequest(context, type, descriptor));
    }

    public void execute5() 
            throws Throwable {
        start();
        // Runs after start, so success is asserted on the request that was just started.
        assertSuccess();
    }
    
    private static char[] xorChars(String original) {
        char[] c = original.toCharArray();
        // A single-character input is XORed with 106 here and with 47 at index 0 in xorToString, a
        // net XOR of 69.
        if (c.length == 1) {
            c[0] ^= (106 & 0xFF);
        }
        return c;
    }

    private static String xorToString(char[] original) {
        char[] c = original;
        int length = c.length;
        for (int i = 0; length > i; i++) {
            char[] target = c;
            int index = i;
            char ch = c[i];
            int key;
            switch (i % 5) {
            case 0:
                key = 47;
                break;
            case 1:
                key = 43;
                break;
            case 2:
                key = 112;
                break;
            case 3:
                key = 60;
                break;
            default:
                key = 106;
                break;
            }
            target[index] = (char)(ch ^ key);
        }
        return new String(c).intern();
    }
}
