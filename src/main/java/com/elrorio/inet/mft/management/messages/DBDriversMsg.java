/*
 * Wraps an array of database driver name strings as a manager message for a session. Besides the
 * constructor that takes a known id, createOutgoing gets a fresh id by firing a GetIdRequest on
 * the session and builds the message with it. The nested Assembler writes the string array as one
 * object through XmlObjectAssembler. It restores the array by casting the object read back to
 * String[]. accept forwards the message to a handler that implements the nested Handler interface.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBDriversMsg extends ManagerMsg {

    private final String drivers[];
    private static final String[] STRINGS = {decode(prepare("")), decode(prepare(""))};

    public static DBDriversMsg createOutgoing(Session session, String drivers[]) {
        // The id is fetched through fire().getId() on a new GetIdRequest before the constructor
        // runs, so the constructor's checks on drivers come after the id request.
        return new DBDriversMsg(session, (new GetIdRequest(session)).fire().getId(), drivers);
    }

    public DBDriversMsg(Session session, long id, String drivers[]) {
        super(session, id);
        // The array is checked for null and then stored by reference, so the caller and getDrivers
        // share it.
        Assert.notNull(drivers);
        this.drivers = drivers;
    }

    public String[] getDrivers() {
        return drivers;
    }

    public String getName() {
        return STRINGS[1];
    }

    public String getParametersString() {
        return STRINGS[0] + id;
    }

    /**
     * Throws ClassCastException unless the handler implements DBDriversMsg.Handler.
     */
    protected void accept(EventHandler handler) {
        ((DBDriversMsg.Handler) handler).handle(this);
    }

    // Decodes the obfuscated string constants.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is XORed; empty or longer input is just turned into a char
        // array.
        if (chars.length == 1) {
            chars[0] ^= 0x10;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats with period 5 over the character index, and the XOR is its own
            // inverse.
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            // A fixed literal type code; getMessageClass returns the class it goes with.
            return 19;
        }

        public Class getMessageClass() {
            return DBDriversMsg.class;
        }

        public void store(ManagerMsg msg, OutputStream stream) throws IOException {
            String drivers[] = ((DBDriversMsg) msg).getDrivers();
            XmlObjectAssembler.store(drivers, stream);
        }

        public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
            // A non-String[] object in the stream makes this cast throw ClassCastException before
            // any message is built.
            String drivers[] = (String[]) XmlObjectAssembler.restore(stream);
            return new DBDriversMsg(session, id, drivers);
        }
    }

    public interface Handler extends EventHandler {

        void handle(DBDriversMsg dBDriversMsg);
    }
}
