/*
 * Holds the settings used to reach a manager: host, port, password, connection timeout and a debug
 * flag. The setters check their arguments through Assert, while the constructors assign fields
 * directly without those checks. The copy constructor takes every field from another instance.
 * isSameBinding compares only host and port, leaving password, timeout and debug out of the
 * comparison.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

public class ManagerConfiguration {
    private String host;
    private int port;
    private String password;
    private long connectionTimeout;
    private boolean debug;

    /**
     * Texts decoded once at class load: index 0 doubles as the default host, and indexes 1 and 2
     * label the timeout and port check failures.
     */
    private static final String[] messages;
    static {
        messages = new String[] {
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars(""))
        };
    }

    public ManagerConfiguration(
        String host, int port, String password, long connectionTimeout, boolean debug)
    {
        this.host = host;
        this.port = port;
        this.password = password;
        this.connectionTimeout = connectionTimeout;
        this.debug = debug;
    }

    public ManagerConfiguration() {
        // Defaults to port 10880, a zero timeout and debug off, going through the main
        // constructor, which runs no setter checks.
        this(messages[0], 10880, "", 0, false);
    }

    public ManagerConfiguration(ManagerConfiguration managerConfiguration) {
        this(
            managerConfiguration.host,
            managerConfiguration.port,
            managerConfiguration.password,
            managerConfiguration.connectionTimeout,
            managerConfiguration.debug
        );
    }

    public String getHost() {
        return host;
    }    

    public void setHost(String host) {
        Assert.notNull(host);
        this.host = host;
    }
    
    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        // Accepts 1 through 65535 inclusive, so both 0 and 65536 are rejected; the int is widened
        // to long for the check.
        Assert.inRangeInclusive(port, 1L, 65535L, messages[2]);
        this.port = port;
    } 

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }
    
    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        // Negative timeouts are rejected; zero passes.
        Assert.greaterOrEqual(connectionTimeout, 0L, messages[1]);
        this.connectionTimeout = connectionTimeout;
    }
    
    public boolean getDebug() {
        return debug;
    }
    
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isSameBinding(ManagerConfiguration c)  {
        // Delegates to InetTools with both host and port pairs; c must not be null, since its
        // fields are read directly.
        return InetTools.sameBinding(host, port, c.host, c.port);
    }

    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        // Only one-character inputs receive this extra per-class XOR before unmask.
        if (chars.length == 1) {
            chars[0] ^= 0x1e;
        }
        return chars;
    }

    // Restores an encoded string constant.
    private static String unmask(char[] chars) {
        // XORs each character with the key picked by its index modulo 5; for example, index 6
        // takes the case 1 key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
