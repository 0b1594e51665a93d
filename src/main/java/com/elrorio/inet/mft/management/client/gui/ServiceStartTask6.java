/*
 * Task whose title is the localized text for a key decoded at class initialization and whose work
 * is a TestLogServiceTask for the given descriptor. runAndAwait calls start and then
 * assertSuccess, so anything either of them throws reaches the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceStartTask6 extends TaskBase
{
    // constants ---------------------------------------------------------------

    private static final String titleKey;

    // constructors ------------------------------------------------------------

    public ServiceStartTask6(EventContext context, ServiceDescriptor descriptor)
    {
        super(context, new StringResource(context, titleKey).toString(), new com.elrorio.inet.mft.management.TestLogServiceTask(context, descriptor));
    }

    // operations --------------------------------------------------------------

    public void runAndAwait() throws Throwable
    {
        start();
        assertSuccess();
    }

    static
    {
        // The static block runs before any constructor, so titleKey is set when the constructor
        // passes it to StringResource.
        titleKey = xorToString(xorChars(""));
    }

    private static char[] xorChars(String targetString)
    {
        char[] input = targetString.toCharArray();
        if (input.length == 1) input[0] ^= 39;
        return input;
    }

    private static String xorToString(char[] input)
    {
        int n = input.length;
        for (int i = 0; n > i; i++)
        {
            input[i] ^= new char[] {
                32,
                11,
                51,
                118,
                39
            }[(i % 5)];
        }
        return (new String(input)).intern();
    }
}
