/*
 * Presents an HttpServiceDescriptor as a ServiceInfo. The display and group names are rebuilt on
 * each call from the WebConfiguration in settings loaded through ManagerSettings.loadFromOption.
 * Each name has an HTTP part and an HTTPS part, and each part is included only when the descriptor
 * allows that protocol. A protocol that is disabled in the configuration shows a placeholder text
 * instead of its address or port. isAllowedOnPort compares a host and port with both configured
 * bindings. Each method that reads settings catches Throwable and returns a fixed fallback.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

class HttpServiceAdapter implements ServiceInfo {
    private final EventContext context;
    private final HttpServiceDescriptor descriptor;

    /**
     * Declared above strings so the key is set when the array initializer runs decode.
     */
    private static final char[] codes = toChars("W\002\023'$");

    /**
     * Roles by use: index 0 separates the two parts, 1 starts the HTTPS part, 2 stands for a
     * disabled protocol, 3 starts the HTTP part, and 4 is the service name.
     */
    private static final String[] strings = {
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")),
        decode(toChars(""))
    };
    
    public HttpServiceAdapter(EventContext context, HttpServiceDescriptor descriptor) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getName() {
        return strings[4];
    }

    public String getDisplayName() {
        // Fallback of a single space, returned only when loading or reading the settings throws.
        String displayName = " ";
        try {
            ManagerSettings settings = ManagerSettings.loadFromOption(context);
            WebConfiguration webConfiguration = settings.getWebConfiguration();
            StringBuffer addresses = new StringBuffer();
            if (descriptor.getHttpAllowed()) {
                addresses.append(strings[3]);
                // A disabled HTTP listener shows strings[2] in place of its address.
                addresses.append(webConfiguration.getHttpEnabled() ? webConfiguration.getHttpAddress() : strings[2]);
            }
            if (descriptor.getHttpsAllowed()) {
                // The separator is added only when an HTTP part was written first. With both
                // protocols allowed, the result is the HTTP part, then strings[0], then the HTTPS
                // part; with only HTTPS allowed, there is no leading separator.
                addresses.append(addresses.length() > 0 ? strings[0] : "");
                addresses.append(strings[1]);
                addresses.append(webConfiguration.getHttpsEnabled() ? webConfiguration.getHttpsAddress() : strings[2]);
            }
            // When neither protocol is allowed, this returns an empty string rather than the
            // fallback.
            return addresses.toString();
        } catch (Throwable e) {
            return displayName;
        }
    }

    public String getGroupName() {
        // Same layout as getDisplayName, but the parts show ports instead of addresses.
        String portDescription = " ";
        try {
            ManagerSettings settings = ManagerSettings.loadFromOption(context);
            WebConfiguration webConfiguration = settings.getWebConfiguration();
            StringBuffer ports = new StringBuffer();
            if (descriptor.getHttpAllowed()) {
                ports.append(strings[3]);
                // An enabled port is shown in decimal, so 8080 becomes "8080".
                ports.append(webConfiguration.getHttpEnabled() ? Integer.toString(webConfiguration.getHttpPort()) : strings[2]);
            }
            if (descriptor.getHttpsAllowed()) {
                ports.append(ports.length() > 0 ? strings[0] : "");
                ports.append(strings[1]);
                ports.append(webConfiguration.getHttpsEnabled() ? Integer.toString(webConfiguration.getHttpsPort()) : strings[2]);
            }
            return ports.toString();
        } catch (Throwable e) {
            return portDescription;
        }
    }

    public String getDescription() {
        return "";
    }

    public ServiceDescriptor getServiceDescriptor() {
        return descriptor;
    }

    /**
     * Returns false for every argument.
     */
    public boolean isAllowed(String service) {
        return false;
    }

    public boolean isAllowedOnPort(String host, int port) {
        try {
            ManagerSettings settings = ManagerSettings.loadFromOption(context);
            WebConfiguration webConfiguration = settings.getWebConfiguration();
            // True when the host and port match either the HTTP or the HTTPS binding. This check
            // ignores the enabled flags and the descriptor's allowed flags.
            return InetTools.sameBinding(host, port, webConfiguration.getHttpAddress(), webConfiguration.getHttpPort()) ||
                InetTools.sameBinding(host, port, webConfiguration.getHttpsAddress(), webConfiguration.getHttpsPort());
        } catch (Throwable e) {
            return false;
        }
    }
    
    /**
     * Only a one-character input is altered, XOR'd with '$'.
     */
    private static char[] toChars(String string){
        char[] chars = string.toCharArray();
        if(chars.length == 1){
            chars[0] = (char) (chars[0] ^ '$');
        } 
        return chars;
    }
 
    // XOR-decodes an obfuscated string with a five-character key
    private static String decode(char[] encoded){
        char[] c = encoded;
        int l = c.length;
        for (int i = 0; i < l; i++) {
            c[i] = (char) (c[i] ^ codes[i % codes.length]);
        }
        return new String(c).intern();
    }    
}
