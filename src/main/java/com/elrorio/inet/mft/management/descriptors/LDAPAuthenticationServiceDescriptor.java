package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class LDAPAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

    public static final int DEFAULT_PORT = 389;

    private String host;
    private int port;
    private String userDN;
    private String password;
    private String baseDN;
    private String filter;
    private String accountTemplate;
    private String hasherClassName;
    private boolean useSsl;

    public LDAPAuthenticationServiceDescriptor(String host, int port,
                                               String userDN, String password,
                                               String baseDN, String filter,
                                               String accountTemplate,
                                               String hasherClassName,
                                               boolean useSsl) {
        setHost(host);
        setPort(port);
        setUserDN(userDN);
        setPassword(password);
        setBaseDN(baseDN);
        setFilter(filter);
        setAccountTemplate(accountTemplate);
        setHasherClassName(hasherClassName);
        setUseSsl(useSsl);
    }

    public LDAPAuthenticationServiceDescriptor(LDAPAuthenticationServiceDescriptor descriptor) {
        this.host = descriptor.host;
        this.port = descriptor.port;
        this.userDN = descriptor.userDN;
        this.password = descriptor.password;
        this.baseDN = descriptor.baseDN;
        this.filter = descriptor.filter;
        this.accountTemplate = descriptor.accountTemplate;
        this.useSsl = descriptor.useSsl;
    }

    public LDAPAuthenticationServiceDescriptor() {
    }

    public String getHost() {
        return host != null ? host : "";
    }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort() {
        return port > 0 ? port : DEFAULT_PORT;
    }

    public void setPort(int port) {
        Assert.inRangeInclusive(port, 1L, 65535L, messages[0]);
        this.port = port;
    }

    public String getUserDN() {
        return userDN != null ? userDN : "";
    }

    public void setUserDN(String userDN) {
        Assert.notNull(userDN);
        this.userDN = userDN;
    }

    public String getPassword() {
        return password != null ? password : "";
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public String getBaseDN() {
        return baseDN != null ? baseDN : "";
    }

    public void setBaseDN(String baseDN) {
        Assert.notNull(baseDN);
        this.baseDN = baseDN;
    }

    public String getFilter() {
        return filter != null ? filter : "";
    }

    public void setFilter(String filter) {
        Assert.notNull(filter);
        this.filter = filter;
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    public String getHasherClassName() {
        return hasherClassName != null ? hasherClassName : "";
    }

    public void setHasherClassName(String className) {
        Assert.notNull(className);
        hasherClassName = className;
    }

    public boolean getUseSsl() {
        return useSsl;
    }

    public void setUseSsl(boolean useSsl) {
        this.useSsl = useSsl;
    }

    public String toString() {
        return messages[1];
    }

    public void setAccountsDirectory(String path) {
    }

    private static final String[] messages = new String[]{
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor(""))
    };

    private static char[] toCharArrayXor(String s) {
        char[] chars = s.toCharArray();
        int charsCount = chars.length;
        if (charsCount == 1) {
            chars[0] = (char)(chars[0] ^ '\u000E');
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-value key cycle
    private static String decodeString(char[] chars) {
        for(int i = 0, len = chars.length; i < len; ++i) {
            char ch1 = chars[i];
            char ch2;
            switch(i % 5) {
                case 0: ch2 = 40; break;
                case 1: ch2 = 90; break;
                case 2: ch2 = 98; break;
                case 3: ch2 = 85; break;
                default: ch2 = 14; break;
            }
            chars[i] = (char)(ch1 ^ ch2);
        }
        String s = new String(chars);
        return s.intern();
    }
}
