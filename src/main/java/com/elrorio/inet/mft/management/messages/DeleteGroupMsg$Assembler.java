package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteGroupMsg$Assembler
    implements ManagerMsgAssembler {

    public int getMessageType() {
        return 53;
    }

    public Class getMessageClass() {
        return DeleteGroupMsg.class$com$elrorio$inet$mft$management$messages$DeleteGroupMsg != null ? DeleteGroupMsg.class$com$elrorio$inet$mft$management$messages$DeleteGroupMsg : (DeleteGroupMsg.class$com$elrorio$inet$mft$management$messages$DeleteGroupMsg = DeleteGroupMsg.class$(strings[0]));
    }

    public void store(ManagerMsg managermsg, OutputStream outputstream)
        throws IOException {
        DeleteGroupMsg deletegroupmsg = (DeleteGroupMsg)managermsg;
        ByteBlock.writeEncodedString(deletegroupmsg.getDomainName(), strings[1], outputstream);
        ByteBlock.writeEncodedString(deletegroupmsg.getGroupName(), strings[1], outputstream);
    }

    public ManagerMsg restore(Session session, long l, InputStream inputstream)
        throws IOException {
        String s = ByteBlock.readEncodedString(inputstream, strings[1]);
        String s1 = ByteBlock.readEncodedString(inputstream, strings[1]);
        return new DeleteGroupMsg(session, l, s, s1);
    }

    private static char[] stringToChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1) {
            ac[0] ^= 11;
        }
        return ac;
    }

    // XOR-decodes an entry of the obfuscated string table
    private static String decodeString(char ac[]) {
        for(int j = 0; j < ac.length; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 11;
                    break;
            }
            ac[j] ^= key;
        }

        return (new String(ac)).intern();
    }

    public DeleteGroupMsg$Assembler() {
    }

    private static final String strings[] = {
        decodeString(stringToChars("")),
        decodeString(stringToChars(""))
    };

}
