/*
 * Removes a domain at a fixed resource path once the user confirms. It first runs a
 * ConnectionTestDialog for that path and then asks ClientServices to remove it. Any Throwable from
 * either step is reported by firing an ErrorEvent instead of propagating. Declining the
 * confirmation does nothing.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientServices;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

final class ConfirmedRemoveAction extends ContextAction
{

    private static final String actionName = decode(prepareChars(""));
    private static final String actionDescription = decode(prepareChars(""));
    private static final String confirmTitle = decode(prepareChars(""));
    private static final String confirmMessage = decode(prepareChars(""));
    private final String resourcePath;
    private final ClientServices refresher;

    public ConfirmedRemoveAction(EventContext context, String resourcePath, ClientServices refresher)
    {
        super(context, actionName, actionDescription);
        Assert.notNull(resourcePath);
        this.resourcePath = resourcePath;
        Assert.notNull(refresher);
        this.refresher = refresher;
    }

    public void actionPerformed(ActionEvent event)
    {
        // Declining returns before any dialog or removal runs.
        if(!confirm())
            return;
        try
        {
            (new ConnectionTestDialog(context, resourcePath)).startAndCheck();
            // Reached only if startAndCheck returned without throwing, so a failure there skips
            // the removal.
            refresher.removeDomain(resourcePath);
        }
        catch(Throwable e)
        {
            (new ErrorEvent(context, e, true)).fire();
        }
    }

    private boolean confirm()
    {
        // Passes resourcePath to show; a true result means the user agreed.
        return (new Confirmation(context, confirmTitle, confirmMessage)).show(resourcePath);
    }

    private static char[] prepareChars(String name)
    {
        char temp[] = name.toCharArray();
        if(temp.length == 1)
        {
            temp[0] ^= 0x64;
        }
        return temp;
    }

    // Reverses the XOR obfuscation of a string constant.
    private static String decode(char temp[])
    {
        // Same per-position five-key XOR as the decoders beside it, with its own keys; it writes
        // into the array it is given and interns the result.
        char _ch[] = temp;
        int _len = temp.length;
        for(int i = 0; i < _len; i++)
        {
            byte key;
            switch(i % 5)
            {
            case 0: // '\0'
                key = 63;
                break;

            case 1: // '\001'
                key = 114;
                break;

            case 2: // '\002'
                key = 74;
                break;

            case 3: // '\003'
                key = 35;
                break;

            default:
                key = 100;
                break;
            }
            _ch[i] ^= key;
        }

        return (new String(_ch)).intern();
    }

}
