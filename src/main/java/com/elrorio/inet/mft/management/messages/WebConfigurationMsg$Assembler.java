package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.TaggedProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WebConfigurationMsg$Assembler
    implements ManagerMsgAssembler
{

    public int getMessageType()
    {
        return 11;
    }

    public Class getMessageClass()
    {
        return WebConfigurationMsg.class$com$elrorio$inet$mft$management$messages$WebConfigurationMsg != null ? WebConfigurationMsg.class$com$elrorio$inet$mft$management$messages$WebConfigurationMsg : (WebConfigurationMsg.class$com$elrorio$inet$mft$management$messages$WebConfigurationMsg = WebConfigurationMsg.loadClass(CLASS_NAME));
    }

    public void store(ManagerMsg message, OutputStream out)
        throws IOException
    {
        WebConfigurationMsg wcmessage = (WebConfigurationMsg)message;
        XmlObjectAssembler.store(wcmessage.getConfiguration(), out);
        XmlObjectAssembler.store(wcmessage.getDefaultCiphers(), out);
        XmlObjectAssembler.store(wcmessage.getLoginResources(), out);
        ByteBlock.writeBytes(wcmessage.getLogo(), out);
    }

    public ManagerMsg restore(Session connection, long id, InputStream in)
        throws IOException
    {
        WebConfiguration configuration = (WebConfiguration)XmlObjectAssembler.restore(in);
        String defaultCiphers[] = (String[])XmlObjectAssembler.restore(in);
        TaggedProperties loginResources[] = (TaggedProperties[])XmlObjectAssembler.restore(in);
        byte logo[] = ByteBlock.readBytes(in);
        return new WebConfigurationMsg(connection, id, configuration, defaultCiphers, loginResources, logo);
    }

    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x66;
        }
        return chars;
    }

    // Strings are stored masked and unmasked when the class loads.
    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String CLASS_NAME = decode(toChars(""));
}
