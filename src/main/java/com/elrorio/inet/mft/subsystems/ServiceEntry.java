/*
 * Pairs a ServiceDescriptor with the Connectable that serves it, with start forwarding to connect
 * and stop forwarding to disconnect. Both parts are required at construction and no shown method
 * replaces them. toString joins the descriptor and handler with two fixed strings from a decoded
 * table.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.managedtransfer.Connectable;
import com.elrorio.inet.managedtransfer.TransferException;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public class ServiceEntry
{

    public ServiceEntry(ServiceDescriptor serviceDescriptor, Connectable connectable)
    {
        boolean flag = debugFlag;
        // Both arguments must be non-null, so getDescriptor and getHandler never return null.
        Assert.notNull(serviceDescriptor);
        descriptor = serviceDescriptor;
        Assert.notNull(connectable);
        handler = connectable;
        if(Event.controlFlag)
            debugFlag = !flag;
    }

    public ServiceDescriptor getDescriptor()
    {
        return descriptor;
    }

    public Connectable getHandler()
    {
        return handler;
    }

    public void start()
        throws TransferException
    {
        // A TransferException from connect propagates to the caller. stop declares no checked
        // exception.
        handler.connect();
    }

    public void stop()
    {
        handler.disconnect();
    }

    public String toString()
    {
        boolean flag = debugFlag;
        // StringBuffer.append prints a null part as "null", but the constructor's checks prevent
        // nulls here.
        String description = (new StringBuffer()).append(strings[0]).append(descriptor).append(strings[1]).append(handler).append("").toString();
        if(flag)
            Event.controlFlag = !Event.controlFlag;
        return description;
    }

    private ServiceDescriptor descriptor;
    private Connectable handler;
    public static boolean debugFlag;

    /**
     * Two entries decoded once at class initialization and used as the fixed texts in toString.
     */
    private static final String strings[] = {
        decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

    private static char[] decodeChars(String s)
    {
        char ac[] = s.toCharArray();
        // Only a one-character array gets this extra XOR.
        if(ac.length == 1)
            ac[0] ^= 15;
        return ac;
    }

    // XOR-decodes a string constant with a five-character key
    private static String decodeString(char ac[])
    {
        char ac1[] = ac;
        int i = ac1.length;
        for(int j = 0; j < i; j++)
        {
            char c = ac1[j];
            char c1;
            // The key cycles every five characters by index modulo 5: index 9 gives 9 % 5 = 4, so
            // the default character is used.
            switch(j % 5)
            {
            case 0: // '\0'
                c1 = 'v';
                break;

            case 1: // '\001'
                c1 = 'Q';
                break;

            case 2: // '\002'
                c1 = 'D';
                break;

            case 3: // '\003'
                c1 = 'c';
                break;

            default:
                c1 = '\017';
                break;
            }
            ac[j] = (char)(c ^ c1);
        }

        return (new String(ac)).intern();
    }
}
