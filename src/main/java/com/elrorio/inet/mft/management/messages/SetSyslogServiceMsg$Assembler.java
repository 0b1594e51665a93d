package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetSyslogServiceMsg$Assembler implements ManagerMsgAssembler {

    private static final String[] strings = new String[] {
        decodeString(toChars("")),
        decodeString(toChars(""))
    };

    public int getMessageType() {
        return 200;
    }

    public Class getMessageClass() {
        return SetSyslogServiceMsg.messageClass == null
                ? (SetSyslogServiceMsg.messageClass = SetSyslogServiceMsg.class$(strings[1]))
                : SetSyslogServiceMsg.messageClass;
    }

    public void store(ManagerMsg managerMsg, OutputStream target) throws IOException {
        SetSyslogServiceMsg setSyslogServiceMsg = (SetSyslogServiceMsg)managerMsg;
        String domainName = setSyslogServiceMsg.getDomainName();
        ByteBlock.writeEncodedString(domainName, strings[0], target);
        ServiceDescriptor descriptor = setSyslogServiceMsg.getDescriptor();
        XmlObjectAssembler.store(descriptor, target);
    }

    public ManagerMsg restore(Session session, long id, InputStream source) throws IOException {
        String domainName = ByteBlock.readEncodedString(source, strings[0]);
        ServiceDescriptor descriptor = (ServiceDescriptor)XmlObjectAssembler.restore(source);
        return new SetSyslogServiceMsg(session, id, domainName, descriptor);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xc;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0 : chars[i] ^= 122; break;
                case 1 : chars[i] ^= 120; break;
                case 2 : chars[i] ^= 23; break;
                case 3 : chars[i] ^= 27; break;
                default : chars[i] ^= 12; break;
            }
        }
        return new String(chars).intern();
    }

}
