package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.ByteBlock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetRestrictionServicesMsg$Assembler implements ManagerMsgAssembler {

    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars(""))};

    public int getMessageType() {
        return 136;
    }

    public Class getMessageClass() {
        return SetRestrictionServicesMsg.class;
    }

    public void store(ManagerMsg message, OutputStream os) throws IOException {
        SetRestrictionServicesMsg setRestrictionServicesMsg = (SetRestrictionServicesMsg) message;
        ByteBlock.writeEncodedString(setRestrictionServicesMsg.getDomainName(), STRINGS[0], os);
        XmlObjectAssembler.store(setRestrictionServicesMsg.getDescriptors(), os);
    }

    public ManagerMsg restore(Session incomingSession, long id, InputStream is) throws IOException {
        String domainName = ByteBlock.readEncodedString(is, STRINGS[0]);
        ServiceDescriptor[] descriptors = (ServiceDescriptor[]) XmlObjectAssembler.restore(is);
        return new SetRestrictionServicesMsg(incomingSession, id, domainName, descriptors);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 9;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-value key cycle
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
