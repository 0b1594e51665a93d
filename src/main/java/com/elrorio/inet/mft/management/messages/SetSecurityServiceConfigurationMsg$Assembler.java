package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetSecurityServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {

    private static final String className = decodeString(toChars(""));

    public int getMessageType() {
        return 155;
    }

    public Class getMessageClass() {
        return SetSecurityServiceConfigurationMsg.messageClass == null
                ? (SetSecurityServiceConfigurationMsg.messageClass = SetSecurityServiceConfigurationMsg.class$(className))
                : SetSecurityServiceConfigurationMsg.messageClass;
    }

    public void store(ManagerMsg managerMsg, OutputStream target) throws IOException {
        SetSecurityServiceConfigurationMsg setSecurityServiceConfigurationMsg =
            (SetSecurityServiceConfigurationMsg)managerMsg;

        SecurityServiceConfiguration configuration =
            setSecurityServiceConfigurationMsg.getConfiguration();

        XmlObjectAssembler.store(configuration, target);
    }

    public ManagerMsg restore(Session session, long id, InputStream source) throws IOException {
        SecurityServiceConfiguration configuration =
            (SecurityServiceConfiguration)XmlObjectAssembler.restore(source);

        return new SetSecurityServiceConfigurationMsg(session, id, configuration);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x79;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; n > i; i++) {
            switch (i % 5) {
                case 0 : chars[i] ^= 22; break;
                case 1 : chars[i] ^= 40; break;
                case 2 : chars[i] ^= 43; break;
                case 3 : chars[i] ^= 126; break;
                default : chars[i] ^= 121; break;
            }
        }
        return new String(chars).intern();
    }
}
