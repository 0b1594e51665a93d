package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HeartBeatMsg extends ManagerMsg {

    static Class heartBeatMsgClass;

    public static HeartBeatMsg createOutgoing(Session session) {  // factory method
        long id = new GetIdRequest(session).fire().getId();

        return new HeartBeatMsg(session, id);
    }

    public HeartBeatMsg(Session session, long id) {
        super(session, id);
    }

    public String getName() {
        return lookupStrings[1];
    }

    public String getParametersString() {
        return lookupStrings[0] + id;
    }

    protected void accept(EventHandler handler) {
        HeartBeatMsg.Handler h = (HeartBeatMsg.Handler) handler;

        h.handle(this);
    }

    public static class Assembler implements ManagerMsgAssembler {
        public int getMessageType() {
            return 5;
        }

        public Class getMessageClass() {
            if (heartBeatMsgClass == null)
                heartBeatMsgClass = loadClass(lookupStrings[0]);

            return heartBeatMsgClass;
        }

        public void store(ManagerMsg msg, OutputStream out) throws IOException {
            Assert.areEqual(getMessageClass(), msg.getClass(), lookupStrings[1]);

            // nothing to store
        }

        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            return new HeartBeatMsg(session, id);
        }

        private static char[] toXorKeyChars(String str) {
            char[] key = str.toCharArray();
            if (key.length == 1)
                key[0] ^= 23;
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
                    key = '\u0010';
                    break;
                case 1:
                    key = '6';
                    break;
                case 2:
                    key = '\u0003';
                    break;
                case 3:
                    key = 't';
                    break;
                default:
                    key = '\u0017';
                }

                e[i] = (char)(c ^ key);
            }

            return (new String(e)).intern();
        }

        private static final String[] lookupStrings = new String[] {decryptString(toXorKeyChars("")),
                                                                    decryptString(toXorKeyChars(""))};
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorKeyChars(String str) {
        char[] key = str.toCharArray();
        if (key.length == 1)
            key[0] ^= 1;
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
                key = '8';
                break;
            case 1:
                key = 'B';
                break;
            case 2:
                key = '\u0012';
                break;
            case 3:
                key = '6';
                break;
            default:
                key = '\u0001';
            }

            e[i] = (char)(c ^ key);
        }

        return (new String(e)).intern();
    }

    private static final String[] lookupStrings = new String[] { decryptString(toXorKeyChars("")),
                                                                 decryptString(toXorKeyChars("")) };

    public interface Handler extends EventHandler {

        void handle(HeartBeatMsg heartBeatMsg);
    }
}
