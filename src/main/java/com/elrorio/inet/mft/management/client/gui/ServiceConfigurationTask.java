/*
 * Wraps a SetTransportServicesTask in a TaskBase with a localized title. The task carries a
 * service name together with its service descriptors and configurations. execute18 runs the task
 * and throws if it did not succeed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.SetTransportServicesTask;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceConfigurationTask extends TaskBase {

    public ServiceConfigurationTask(EventContext eventContext, String name, ServiceDescriptor[] serviceDescriptors, Configuration[] configurations) {
        super(eventContext, new StringResource(eventContext, title).toString(), new SetTransportServicesTask(eventContext, name, serviceDescriptors, configurations));
    }

    /**
     * There is no return value. Failure is reported only by assertSuccess throwing after start has
     * run the task.
     */
    public void execute18() throws Throwable {
        start();
        assertSuccess();
    }

    private static final String title = xorToString(xorChars(""));

    /**
     * Only a one-character string is changed, with its char XORed with 3. Other lengths pass
     * through unchanged.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 3);
        }
        return chars;
    }

    // reverses the XOR encoding of the string constants
    private static String xorToString(char[] chars) {
        // The key depends on the position modulo 5, in the order 'S', 'a', 0x12, 'N', 3. Index 4
        // uses 3 and index 5 wraps back to 'S'.
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 'S');
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 'a');
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 0x12);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 'N');
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 3);
                    break;
            }
        }
        return new String(chars).intern();
    }
}
