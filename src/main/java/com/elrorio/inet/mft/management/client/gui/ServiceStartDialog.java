/*
 * A TaskBase whose work is a ServiceLogTask built from the locator, service descriptor and log
 * configuration, with its title from a StringResource lookup. startAndCheck starts that task and
 * then calls assertSuccess. The method declares Throwable, so callers must handle a failure raised
 * by either step.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ServiceLogTask;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceStartDialog extends TaskBase
{

    private static final String title = xorToString(xorChars(""));

    public ServiceStartDialog(EventContext context, String locator, ServiceDescriptor descriptor, LogConfiguration config)
    {
        super(context, (new StringResource(context, title)).toString(), new ServiceLogTask(context, locator, descriptor, config));
    }

    public void startAndCheck()
        throws Throwable
    {
        // assertSuccess runs only after start, so it checks the outcome of this run.
        start();
        assertSuccess();
    }

    private static char[] xorChars(String name)
    {
        char temp[] = name.toCharArray();
        if(temp.length == 1)
        {
            // The char is XORed with 0x6a only when the string has exactly one character.
            temp[0] ^= 0x6a;
        }
        return temp;
    }

    // Reverses the XOR obfuscation of a string constant.
    private static String xorToString(char temp[])
    {
        // XORs each char in place with a key chosen by index modulo 5, then interns the result.
        char _ch[] = temp;
        int _len = temp.length;
        for(int i = 0; i < _len; i++)
        {
            byte key;
            switch(i % 5)
            {
            case 0: // '\0'
                key = 118;
                break;

            case 1: // '\001'
                key = 30;
                break;

            case 2: // '\002'
                key = 33;
                break;

            case 3: // '\003'
                key = 119;
                break;

            default:
                key = 106;
                break;
            }
            _ch[i] ^= key;
        }

        return (new String(_ch)).intern();
    }

}
