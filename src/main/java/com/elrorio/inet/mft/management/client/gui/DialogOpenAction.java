/*
 * Shows a fresh OkDialog for its event context each time it fires, then disposes it once
 * setVisible returns.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class DialogOpenAction extends ContextAction
{

    private static final String actionName = decode(prepareChars(""));
    private static final String actionDescription = decode(prepareChars(""));

    public DialogOpenAction(EventContext context)
    {
        super(context, actionName, actionDescription);
    }

    public void actionPerformed(ActionEvent event)
    {
        // A new dialog per invocation means no state carries over between runs.
        OkDialog dialog = new OkDialog(context);
        dialog.setVisible(true);
        dialog.dispose();
    }

    private static char[] prepareChars(String name)
    {
        char temp[] = name.toCharArray();
        if(temp.length == 1)
        {
            // Only a one-character string gets its char XORed with 0x29; longer or empty strings
            // pass through unchanged to decode.
            temp[0] ^= 0x29;
        }
        return temp;
    }

    // Reverses the XOR obfuscation of a string constant.
    private static String decode(char temp[])
    {
        // XORs each char in place with a key chosen by position modulo 5, so index 5 reuses the
        // key of index 0, then interns the string.
        char _ch[] = temp;
        int _len = temp.length;
        for(int i = 0; i < _len; i++)
        {
            byte key;
            switch(i % 5)
            {
            case 0: // '\0'
                key = 116;
                break;

            case 1: // '\001'
                key = 82;
                break;

            case 2: // '\002'
                key = 68;
                break;

            case 3: // '\003'
                key = 97;
                break;

            default:
                key = 41;
                break;
            }
            _ch[i] ^= key;
        }

        return (new String(_ch)).intern();
    }

}
