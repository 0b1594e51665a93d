package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.server.ConfigurationLoader;
import com.elrorio.inet.mft.management.server.ManagerEventHandler;
import com.elrorio.inet.mft.management.server.WebConfigurationEvent;
import com.elrorio.util.event.EventContext;

class SecurityFilter$HttpRedirection implements ManagerEventHandler {

    private final EventContext context;
    private WebConfiguration configuration;

    private SecurityFilter$HttpRedirection(EventContext context) {
        this.context = context;
        this.configuration = new ConfigurationLoader(this.context).load().getWebConfiguration();
        this.context.bind(SecurityFilter.loadClass(strings[0]), this);
    }

    SecurityFilter$HttpRedirection(EventContext context, SecurityFilter$1 marker) {
        this(context);
    }

    public void handle(WebConfigurationEvent event) {
        configuration = event.getWebConfiguration();
    }

    public boolean redirectHttp() {
        return configuration!=null && configuration.getHttpsEnabled() &&
                configuration.getRedirectHttp();
    }

    public String getHost(String defaultHost) {
        String httpsAddress = configuration.getHttpsAddress();
        if(httpsAddress.equals(strings[1]) || httpsAddress.equals(strings[2])) {
            return defaultHost;
        } else {
            return httpsAddress;
        }
    }

    public int getPort() {
        return configuration.getHttpsPort();
    }

    public void destroy() {
        context.unbind(SecurityFilter.loadClass(strings[0]), this);
    }

    // Single-character strings get their first character pre-masked before decoding
    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xc;
        }
        return chars;
    }

    // XOR decoding with a repeating five-value key
    private static String decodeChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 12;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String[] strings = {
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars(""))
    };
}
