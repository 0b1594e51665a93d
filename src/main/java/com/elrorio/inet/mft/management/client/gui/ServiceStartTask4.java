/*
 * Task whose title is a string resource looked up by a fixed key and whose work is a
 * TestDatastoreServiceTask for the given descriptor; both go to TaskBase. runTask starts the work
 * and then calls assertSuccess, so a failure surfaces as a Throwable from runTask.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceStartTask4
    extends TaskBase
{

    public ServiceStartTask4(EventContext eventContext, ServiceDescriptor descriptor)
    {
        // The title is resolved once, when the task is constructed, using the titleKey set by the
        // static initializer.
        super(eventContext, (new StringResource(eventContext, titleKey)).toString(), new com.elrorio.inet.mft.management.TestDatastoreServiceTask(eventContext, descriptor));
    }

    public void runTask()
        throws Throwable
    {
        start();
        // Called only after start returns, so it checks the outcome of this run.
        assertSuccess();
    }

    private static final String titleKey;
    static 
    {
        titleKey = xorToString(xorChars(""));
    }

    private static char[] xorChars(String xSet)
    {
        char ret[] = xSet.toCharArray();
        // A one-character input ends with net key 0x45 ^ 0x5d = 0x18 after xorToString.
        if(ret.length == 1)
            ret[0] = (char)(ret[0] ^ 0x45);
        return ret;
    }

    // XOR-decodes an obfuscated string constant with a five-character key
    private static String xorToString(char xorStr[])
    {
        for(int i = 0; i < xorStr.length; i++)
            switch(i % 5)
            {
            case 0:
                xorStr[i] = (char)(xorStr[i] ^ 0x5d);
                break;

            case 1:
                xorStr[i] = (char)(xorStr[i] ^ 0x10);
                break;

            case 2:
                xorStr[i] = (char)(xorStr[i] ^ 0x51);
                break;

            case 3:
                xorStr[i] = (char)(xorStr[i] ^ 0x79);
                break;

            default:
                xorStr[i] = (char)(xorStr[i] ^ 0x45);
                break;
            }

        return (new String(xorStr)).intern();
    }
}
