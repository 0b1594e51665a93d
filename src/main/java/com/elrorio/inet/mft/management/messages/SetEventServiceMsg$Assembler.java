package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetEventServiceMsg$Assembler implements ManagerMsgAssembler {
    private static final String[] strings = {decode(toChars(""))};

    public int getMessageType() {
        return 135;
    }

    public Class getMessageClass() {
        return SetEventServiceMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream dataStream) throws IOException {
        SetEventServiceMsg coreMsg = ((SetEventServiceMsg) (msg));
        ByteBlock.writeEncodedString(coreMsg.getDomainName(), strings[0], dataStream);
        XmlObjectAssembler.store(coreMsg.getDescriptor(), dataStream);
    }

    public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
        String domainName = ByteBlock.readEncodedString(stream, strings[0]);
        ServiceDescriptor descriptor = ((ServiceDescriptor) (XmlObjectAssembler.restore(stream)));
        return new SetEventServiceMsg(session, id, domainName, descriptor);
    }

    // Masks the character of a one-character string before decoding.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x52;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
