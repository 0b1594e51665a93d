/*
 * Runs a single name lookup over a SessionClient. execute builds a PathMessage from the stored
 * name, sends it, and keeps the first name of a NameList reply as the response. Building the
 * request, checking the reply, extracting the result and mapping failures are separate protected
 * steps, so subclasses can replace them while execute keeps their order. Reply types are matched
 * by exact class, loaded lazily by name from the strings table and cached in static fields.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.ErrorFactory;
import com.elrorio.inet.message.Packet;
import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.message.RouteException;
import com.elrorio.inet.message.SessionClient;
import com.elrorio.util.Assert;

public class CommandExecutor implements FileQuery {

    protected String name;
    protected String response;

    public CommandExecutor() {
    }

    public String getName() {
        return name;
    }

    public void setName(String newName) {
        // Invalid names are rejected here, so execute only has to check that a name was set.
        Assert.isValidString(newName);
        name = newName;
    }

    public String getResponse() {
        return response;
    }

    public boolean hasName() {
        return name != null;
    }

    public void execute(SessionClient client) throws ProtocolException {
        Assert.isValidState(hasName(), strings[0]);
        // Cleared before sending, so a failed call leaves getResponse returning null rather than
        // an earlier result.
        response = null;
        Packet request = createRequest();
        Packet reply = client.sendRequest(request);
        if (isExpectedReply(reply)) {
            storeReply(reply);
        } else {
            throw createFailure(request, reply);
        }
    }

    protected Packet createRequest() {
        return new PathMessage(name);
    }

    protected boolean isExpectedReply(Packet packet) {
        // Exact getClass equality means a subclass of the expected type is not accepted, and a
        // NameList with zero names also counts as unexpected and goes to createFailure.
        return packet.getClass().equals(nameListClass == null ? (nameListClass = loadClass(strings[1])) : nameListClass) && ((NameList) packet).getNames().length > 0;
    }

    protected void storeReply(Packet packet) {
        NameList list = (NameList) packet;
        response = list.getNames()[0].getName();
    }

    protected ProtocolException createFailure(Packet request, Packet reply) {
        // A status-code reply becomes a protocol error built by ErrorFactory with the requested
        // name; any other unexpected reply, including an empty NameList, becomes a RouteException
        // carrying both packets.
        if (reply.getClass().equals(statusCodeClass == null ? (statusCodeClass = loadClass(strings[2])) : statusCodeClass)) {
            return ErrorFactory.fromStatus((StatusCodeMessage) reply, name);
        } else {
            return new RouteException(request, reply);
        }
    }

    static Class nameListClass = null;
    static Class statusCodeClass = null;
    private static final String[] strings = {decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars(""))};

    static Class loadClass(String s) {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException ex) {
                // The ClassNotFoundException is wrapped in NoClassDefFoundError, so a missing
                // class surfaces as an unchecked Error.
                throw new NoClassDefFoundError().initCause(ex);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static char[] encodeChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 0x50;
        }
        return ac;
    }

    // XOR-decodes a string table entry with a five-character key
    private static String decodeString(char ac[]) {
        int i = ac.length;
        for (int j = 0; j < i; j++) {
            char c = ac[j];
            ac[j] = (char) (c ^ "\021\021k9P".charAt(j % 5));
        }

        return (new String(ac)).intern();
    }

    // Throws the given throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // The RuntimeException return type lets callers write throw rethrow(t), so the compiler
        // sees the path end; the unchecked cast to T lets a checked exception pass undeclared.
        throw (T) t;
    }


}
