package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TestLogServiceMsg$Assembler
    implements ManagerMsgAssembler
{

    public int getMessageType()
    {
        return 122;
    }

    public Class getMessageClass()
    {
        return TestLogServiceMsg.class$com$elrorio$inet$mft$management$messages$TestLogServiceMsg != null ? TestLogServiceMsg.class$com$elrorio$inet$mft$management$messages$TestLogServiceMsg : (TestLogServiceMsg.class$com$elrorio$inet$mft$management$messages$TestLogServiceMsg = TestLogServiceMsg.loadClass(CLASS_NAME));
    }

    public void store(ManagerMsg message, OutputStream out)
        throws IOException
    {
        XmlObjectAssembler.store(((TestLogServiceMsg)message).getDescriptor(), out);
    }

    public ManagerMsg restore(Session connection, long id, InputStream in)
        throws IOException
    {
        ServiceDescriptor descriptor = (ServiceDescriptor)XmlObjectAssembler.restore(in);
        return new TestLogServiceMsg(connection, id, descriptor);
    }

    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x3a;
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
                    key = 48;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String CLASS_NAME = decode(toChars(""));
}
