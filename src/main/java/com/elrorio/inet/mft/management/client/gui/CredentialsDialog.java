/*
 * A StandardDialog with no owner, whose content is a CredentialsPanel and whose title comes from a
 * StringResource lookup of a fixed key. After it closes, callers read the entered name and
 * password back from that panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

class CredentialsDialog extends StandardDialog
{

    private static final String title = xorToString(xorChars(""));

    public CredentialsDialog(EventContext context)
    {
        super(null, (new StringResource(context, title)).toString(), new CredentialsPanel(context), context);
    }

    public String getUsername()
    {
        // content is the CredentialsPanel passed to the super constructor, so the cast holds.
        return ((CredentialsPanel)content).getName();
    }

    public String getPassword()
    {
        return ((CredentialsPanel)content).getPassword();
    }

    private static char[] xorChars(String name)
    {
        char temp[] = name.toCharArray();
        if(temp.length == 1)
        {
            // XORs the char only when the string has exactly one character.
            temp[0] ^= 0x37;
        }
        return temp;
    }

    // Reverses the XOR obfuscation of a string constant.
    private static String xorToString(char temp[])
    {
        // XORs each char in place with one of five keys picked by index modulo 5, then interns the
        // string.
        char _ch[] = temp;
        int _len = temp.length;
        for(int i = 0; i < _len; i++)
        {
            byte key;
            switch(i % 5)
            {
            case 0: // '\0'
                key = 127;
                break;

            case 1: // '\001'
                key = 29;
                break;

            case 2: // '\002'
                key = 76;
                break;

            case 3: // '\003'
                key = 25;
                break;

            default:
                key = 55;
                break;
            }
            _ch[i] ^= key;
        }

        return (new String(_ch)).intern();
    }

}
