package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteAccountTemplateMsg$Assembler
    implements ManagerMsgAssembler {

    public int getMessageType() {
        return 45;
    }

    public Class getMessageClass() {
        return DeleteAccountTemplateMsg.class$com$elrorio$inet$mft$management$messages$DeleteAccountTemplateMsg != null ? DeleteAccountTemplateMsg.class$com$elrorio$inet$mft$management$messages$DeleteAccountTemplateMsg : (DeleteAccountTemplateMsg.class$com$elrorio$inet$mft$management$messages$DeleteAccountTemplateMsg = DeleteAccountTemplateMsg.class$(strings[1]));
    }

    public void store(ManagerMsg managermsg, OutputStream outputstream)
        throws IOException {
        DeleteAccountTemplateMsg deleteaccounttemplatemsg = (DeleteAccountTemplateMsg)managermsg;
        ByteBlock.writeEncodedString(deleteaccounttemplatemsg.getDomainName(), strings[0], outputstream);
        ByteBlock.writeEncodedString(deleteaccounttemplatemsg.getTemplateName(), strings[0], outputstream);
    }

    public ManagerMsg restore(Session session, long l, InputStream inputstream)
        throws IOException {
        String s = ByteBlock.readEncodedString(inputstream, strings[0]);
        String s1 = ByteBlock.readEncodedString(inputstream, strings[0]);
        return new DeleteAccountTemplateMsg(session, l, s, s1);
    }

    private static char[] stringToChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1) {
            ac[0] ^= 106;
        }
        return ac;
    }

    // XOR-decodes an entry of the obfuscated string table
    private static String decodeString(char ac[]) {
        for(int j = 0; j < ac.length; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 106;
                    break;
            }
            ac[j] ^= key;
        }

        return (new String(ac)).intern();
    }

    public DeleteAccountTemplateMsg$Assembler() {
    }

    private static final String strings[] = {
        decodeString(stringToChars("")),
        decodeString(stringToChars(""))
    };

}
