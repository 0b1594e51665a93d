/*
 * Carries an array of Group objects as a manager message and turns it to and from a byte stream.
 * The nested Assembler writes the whole array through XmlObjectAssembler and rebuilds a GroupsMsg
 * from it, using the session and id it is given, while accept hands the message to a
 * GroupsMsg.Handler. The message class is resolved by name on the first getMessageClass call and
 * cached in a static field of the outer class.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GroupsMsg extends ManagerMsg {
    /**
     * Held by reference: getGroups returns this same array, so edits made through it are seen by
     * every later reader of the message.
     */
    private final Group[] groups;

    public GroupsMsg(Session session, long id, Group[] groups) {
        super(session, id);
        // The array is checked with Assert.notNull before it is kept; an empty array passes the
        // check.
        Assert.notNull(groups);
        this.groups = groups;
    }

    public Group[] getGroups() {
        return groups;
    }

    public String getName() {
        return lookupStrings[1];
    }

    public String getParametersString() {
        return lookupStrings[0] + id;
    }

    protected void accept(EventHandler handler) {
        // The cast requires a GroupsMsg.Handler; any other EventHandler ends in a
        // ClassCastException.
        GroupsMsg.Handler h = (GroupsMsg.Handler) handler;

        h.handle(this);
    }

    public static class Assembler implements ManagerMsgAssembler {
        public int getMessageType() {
            return 51;
        }

        public Class getMessageClass() {
            // Filled on first use and reused after that; the field lives in the outer class, so
            // every Assembler instance shares the cached class.
            if (groupsMsgClass == null)
                groupsMsgClass = loadClass(className);

            return groupsMsgClass;
        }

        public void store(ManagerMsg message, OutputStream out) throws IOException {
            GroupsMsg msg = (GroupsMsg)message;

            XmlObjectAssembler.store(msg.getGroups(), out);
        }

        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            // Whatever XmlObjectAssembler returns must be a Group array, or this cast throws
            // ClassCastException.
            Group[] groups = (Group[])XmlObjectAssembler.restore(in);

            return new GroupsMsg(session, id, groups);
        }

        private static char[] toXorKeyChars(String str) {
            char[] key = str.toCharArray();
            if (key.length == 1)
                key[0] ^= 114;
            return key;
        }

        // Decodes an embedded string with a rotating XOR key
        private static String decryptString(char[] banner) {
            char[] e = banner;
            int length = banner.length;

            for(int i = 0; length > i; ++i) {
                char c = e[i];

                byte key;
                // The key repeats every five characters: for i = 7, 7 % 5 is 2, so that character
                // is XORed with 93. The array passed in is changed in place.
                switch(i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 114;
                }

                e[i] = (char)(c ^ key);
            }

            return (new String(e)).intern();
        }

        /**
         * Inside Assembler, decryptString and toXorKeyChars resolve to the nested copies with
         * their own keys, not to the outer ones.
         */
        private static final String className = decryptString(toXorKeyChars(""));
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The checked ClassNotFoundException is rethrown as an unchecked error with the
            // original kept as its cause, so getMessageClass needs no throws clause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    static Class groupsMsgClass;
    private static final String[] lookupStrings = new String[] {
            decryptString(toXorKeyChars("")),
            decryptString(toXorKeyChars(""))};

    private static char[] toXorKeyChars(String str) {
        char[] key = str.toCharArray();
        if (key.length == 1)
            key[0] ^= 36;
        return key;
    }

    // Decodes an embedded string with a rotating XOR key
    private static String decryptString(char[] banner) {
        char[] e = banner;
        int length = banner.length;

        for(int i = 0; length > i; ++i) {
            char c = e[i];

            byte key;
            switch(i % 5) {
            case 0:
                key = '\u0015';
                break;
            case 1:
                key = 'w';
                break;
            case 2:
                key = 'l';
                break;
            case 3:
                key = '0';
                break;
            default:
                key = '$';
            }

            e[i] = (char)(c ^ key);
        }

        return (new String(e)).intern();
    }

    public interface Handler extends EventHandler {

        void handle(GroupsMsg groupsMsg);
    }
}
