package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StoreMonitorMsg extends ManagerMsg {

    private final String domainName;
    private final DirectoryMonitor monitor;

    public static StoreMonitorMsg createOutgoing(Session session, String domainName, DirectoryMonitor monitor) {
        return new StoreMonitorMsg(session, new GetIdRequest(session).fire().getId(), domainName, monitor);
    }

    public StoreMonitorMsg(Session session, long id, String domainName, DirectoryMonitor monitor) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(monitor);
        this.monitor = monitor;
    }

    public String getDomainName() {
        return domainName;
    }

    public DirectoryMonitor getMonitor() {
        return monitor;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        return new StringBuffer().append(strings[0]).append(id).toString();
    }

    protected void accept(EventHandler eventHandler) {
        ((StoreMonitorMsg$Handler) eventHandler).handle(this);
    }

    static Class storeMonitorMsgClass;

    private static final String[] strings = new String[2];

    static {
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
    }

    static Class classForName(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static char[] decodeChars(String s) {
        char[] x = s.toCharArray();
        if (x.length == 1) x[0] ^= 97;
        return x;
    }

    private static String decodeString(char[] x) {
        char[] chars = x;
        int len = chars.length;
        for (int count = 0; len > count; count++) {
            chars[count] = (char) (((count % 5 == 0) ?
                    54 :
                    ((count % 5 == 1) ?
                            83 :
                            ((count % 5 == 2) ?
                                    48 :
                                    ((count % 5 == 3) ?
                                            105 :
                                            97)))) ^ chars[count]);
        }
        return new String(chars).intern();
    }

    private static <T extends Throwable> RuntimeException
    rethrow(Throwable x) throws T {
        throw (T) x;
    }
}
