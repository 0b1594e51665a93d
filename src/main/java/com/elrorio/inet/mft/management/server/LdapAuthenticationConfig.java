/*
 * Exposes an LDAPAuthenticationServiceDescriptor through the LDAP connection and authentication
 * settings interfaces, so each getter and setter reads or writes that single descriptor directly.
 * The account template and hasher are kept in the descriptor as strings and turned back into
 * objects on every read.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.authentication.Hasher;
import com.elrorio.inet.mft.authentication.LdapAuthenticationSettings;
import com.elrorio.inet.mft.authentication.LdapConnectionSettings;
import com.elrorio.inet.mft.common.Account2;
import com.elrorio.inet.mft.common.FilteringAccountSource;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

final class LdapAuthenticationConfig implements LdapConnectionSettings, LdapAuthenticationSettings {

    private final LDAPAuthenticationServiceDescriptor descriptor;


    /**
     * Rejects a null descriptor. The wrapper holds the given descriptor itself, so changes made
     * through either one are visible in both.
     */
    public static LdapAuthenticationConfig of(LDAPAuthenticationServiceDescriptor descriptor) {

        Assert.notNull(descriptor);
        return new LdapAuthenticationConfig(descriptor);
    }


    public static LdapAuthenticationConfig create() {

        // Starts from a new descriptor in whatever default state its constructor gives.
        return new LdapAuthenticationConfig(new LDAPAuthenticationServiceDescriptor());
    }


    private LdapAuthenticationConfig(LDAPAuthenticationServiceDescriptor descriptor) {

        this.descriptor = descriptor;
    }


    public LDAPAuthenticationServiceDescriptor getDescriptor() {

        // Returns the live descriptor, not a copy.
        return descriptor;
    }


    public String getHost() {

        return descriptor.getHost();
    }


    public void setHost(String host) {

        descriptor.setHost(host);
    }


    public int getPort() {

        return descriptor.getPort();
    }


    public void setPort(int port) {

        descriptor.setPort(port);
    }


    public boolean getUseSsl() {

        return descriptor.getUseSsl();
    }


    public void setUseSsl(boolean useSsl) {

        descriptor.setUseSsl(useSsl);
    }


    public String getUserDN() {

        return descriptor.getUserDN();
    }


    public void setUserDN(String userDN) {

        descriptor.setUserDN(userDN);
    }


    public String getPassword() {

        return descriptor.getPassword();
    }


    public void setPassword(String password) {

        descriptor.setPassword(password);
    }


    public String getBaseDN() {

        return descriptor.getBaseDN();
    }


    public void setBaseDN(String baseDN) {

        descriptor.setBaseDN(baseDN);
    }


    public String getFilter() {

        return descriptor.getFilter();
    }


    public void setFilter(String filter) {

        descriptor.setFilter(filter);
    }


    public Account2 getAccountTemplate() {

        // A template string rejected by StringTools.isValidString yields null; otherwise a new
        // FilteringAccountSource is built on each call.
        return StringTools.isValidString(descriptor.getAccountTemplate()) ?
               new FilteringAccountSource(descriptor.getAccountTemplate()) : null;
    }


    public void setAccountTemplate(Account2 accountTemplate) {
        // While ServerHandlerBase.flag is zero, a FilteringAccountSource stores its root and
        // returns; any other value, including null, reaches the line that clears the stored
        // template.
        if (accountTemplate instanceof FilteringAccountSource) {
            descriptor.setAccountTemplate(((FilteringAccountSource) accountTemplate).getRoot());
            if (ServerHandlerBase.flag == 0) {
                return;
            }
        }
        descriptor.setAccountTemplate(null);
    }


    public Hasher getHasher() {

        // Each call creates a new instance of the named class through its no-argument constructor,
        // and a name rejected by isValidString yields null.
        String hasherClassName = descriptor.getHasherClassName();
        if (!StringTools.isValidString(hasherClassName)) {
            return null;
        }

        try {
            return (Hasher) Class.forName(hasherClassName).newInstance();
        }
        catch (Throwable throwable) {
            // Every failure, such as a missing class, an instantiation error or a failed cast to
            // Hasher, is rethrown as a RuntimeException.
            throw new RuntimeException(throwable);
        }
    }


    public void setHasher(Hasher hasher) {

        // Only the class name is stored, so any state in the hasher is lost; null stores an empty
        // name.
        descriptor.setHasherClassName(hasher != null ? hasher.getClass().getName() : "");
    }
}
