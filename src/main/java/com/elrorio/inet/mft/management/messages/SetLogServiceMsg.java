package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetLogServiceMsg extends ManagerMsg {

    private final String domainName;
    private final ServiceDescriptor descriptor;
    private final LogConfiguration configuration;
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars(""))};

    public static SetLogServiceMsg createOutgoing(Session session, String domainName, ServiceDescriptor descriptor, LogConfiguration configuration) {
        return new SetLogServiceMsg(session, new GetIdRequest(session).fire().getId(), domainName, descriptor, configuration);
    }

    public SetLogServiceMsg(Session incomingSession, long id, String domainName, ServiceDescriptor descriptor, LogConfiguration configuration) {
        super(incomingSession, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public String getDomainName() {
        return domainName;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public String getName() {
        return STRINGS[1];
    }

    public String getParametersString() {
        return STRINGS[0] + id;
    }

    protected void accept(EventHandler handler) {
        ((SetLogServiceMsg$Handler) handler).handle(this);
    }

    public LogConfiguration getConfiguration() {
        return configuration;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4a;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-value key cycle
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
