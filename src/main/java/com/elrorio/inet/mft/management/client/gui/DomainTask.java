/*
 * Wraps a StoreDomainCommand for one domain descriptor in a TaskBase with a localized title.
 * runAndCheck starts it and then requires success, so the caller gets a Throwable rather than a
 * silent failure.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StoreDomainCommand;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

public final class DomainTask extends TaskBase {

    /**
     * Title resource key, computed once at class load by passing the literal through xorChars and
     * then xorToString.
     */
    private static final String titleKey = xorToString(xorChars(""));

    public DomainTask(EventContext context, DomainDescriptor domainDescriptor) {
        super(
                context,
                new StringResource(context, titleKey).toString(),
                new StoreDomainCommand(context, domainDescriptor));
    }

    /**
     * Order matters here because assertSuccess checks the outcome of start. Any failure propagates
     * to the caller as the declared Throwable.
     */
    public void runAndCheck() throws Throwable {
        start();
        assertSuccess();
    }

    /**
     * Only an input of exactly one character is changed here: it is XORed with 'l' before
     * xorToString runs. Empty or longer input is returned as is.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] = (char)(chars[0] ^ 'l');
        return chars;
    }

    private static String xorToString(char[] chars) {
        // Each character is XORed with one of five key characters, chosen by index mod 5; for
        // example, index 7 gives 7 % 5 = 2, which selects 'I'. The result is interned, so equal
        // keys share one instance.
        for (int i = 0, ii = chars.length; i < ii; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ '\021');
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ '/');
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ 'I');
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 'Q');
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ 'l');
                    break;
            }
        }
        return new String(chars).intern();
    }

}
