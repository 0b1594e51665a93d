/*
 * Carries a domain name and a group name as a ManagerMsg on a Session. createOutgoing gets a fresh
 * id by firing a GetIdRequest, while the nested Assembler writes the two names and restore reads
 * them back in the same order under an id the caller provides. accept dispatches the message to a
 * Handler, and the display methods build text from a static string table.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteGroupMsg extends ManagerMsg {

    private final String domainName;
    private final String groupName;
    /**
     * Class cache, null until Assembler.getMessageClass first runs.
     */
    static Class class$com$elrorio$inet$mft$management$messages$DeleteGroupMsg;

    /**
     * Fires a GetIdRequest on the given session and uses its id; restore skips this step and takes
     * the id from its caller.
     */
    public static DeleteGroupMsg createOutgoing(Session session, String domainName, String groupName) {
        return new DeleteGroupMsg(session, new GetIdRequest(session).fire().getId(), domainName, groupName);
    }

    /**
     * Rejects a null domain or group, whether the values come from createOutgoing or from
     * Assembler.restore.
     */
    public DeleteGroupMsg(Session session, long id, String domainName, String groupName) {
        super(session, id);

        Assert.notNull(domainName);
        this.domainName = domainName;

        Assert.notNull(groupName);
        this.groupName = groupName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getName() {
        // Entry 3 is the display name; entries 0 to 2 are the labels in getParametersString.
        return strings[3];
    }

    public String getParametersString() {
        // Order is strings[0], id, strings[1], domain, strings[2], group; id 9 with domain "d" and
        // group "g" gives strings[0] + "9" + strings[1] + "d" + strings[2] + "g".
        return new StringBuffer().append(strings[0]).append(id).append(strings[1]).append(domainName).append(strings[2]).append(groupName).toString();
    }

    /**
     * Works only for handlers implementing DeleteGroupMsg.Handler; others cause
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((DeleteGroupMsg.Handler) handler).handle(this);
    }

    static Class class$(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * A one-character input gets XOR 56 here and XOR 111 in decodeString; longer inputs are
     * returned as converted.
     */
    private static char[] stringToChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1) {
            ac[0] ^= 56;
        }
        return ac;
    }

    // XOR-decodes an entry of the obfuscated string table
    private static String decodeString(char ac[]) {
        // Index 2 uses 76 and index 7 wraps to 7 % 5 = 2, so it uses 76 as well.
        for(int j = 0; j < ac.length; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 56;
                    break;
            }
            ac[j] ^= key;
        }

        return (new String(ac)).intern();
    }

    private static final String strings[] = {
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))
    };

    /**
     * Serialises DeleteGroupMsg using its own strings table, which hides the outer table inside
     * this class.
     */
    public static class Assembler
        implements ManagerMsgAssembler {

        public int getMessageType() {
            return 53;
        }

        public Class getMessageClass() {
            // Unlike the other assemblers in this package, this one takes the class name from
            // Assembler.strings[0]; the first call caches the Class in the outer field.
            return DeleteGroupMsg.class$com$elrorio$inet$mft$management$messages$DeleteGroupMsg != null ? DeleteGroupMsg.class$com$elrorio$inet$mft$management$messages$DeleteGroupMsg : (DeleteGroupMsg.class$com$elrorio$inet$mft$management$messages$DeleteGroupMsg = DeleteGroupMsg.class$(strings[0]));
        }

        /**
         * Domain first, then group, both with Assembler.strings[1]; swapping the order here
         * without changing restore would swap the names.
         */
        public void store(ManagerMsg managerMsg, OutputStream outputStream)
            throws IOException {
            DeleteGroupMsg deleteMsg = (DeleteGroupMsg)managerMsg;
            ByteBlock.writeEncodedString(deleteMsg.getDomainName(), strings[1], outputStream);
            ByteBlock.writeEncodedString(deleteMsg.getGroupName(), strings[1], outputStream);
        }

        /**
         * Mirrors store: two reads with the same argument, then construction under the given
         * messageId.
         */
        public ManagerMsg restore(Session session, long messageId, InputStream inputStream)
            throws IOException {
            String domain = ByteBlock.readEncodedString(inputStream, strings[1]);
            String group = ByteBlock.readEncodedString(inputStream, strings[1]);
            return new DeleteGroupMsg(session, messageId, domain, group);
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
            // The keys repeat with period five, so index 0 and index 10 both use 104.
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

        public Assembler() {
        }

        /**
         * Entry 0 names the class, entry 1 goes to every read and write.
         */
        private static final String strings[] = {
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))
        };

    }

    /**
     * Gets each message that accept routes to it.
     */
    public interface Handler extends EventHandler {

        void handle(DeleteGroupMsg deleteGroupMsg);
    }
}
