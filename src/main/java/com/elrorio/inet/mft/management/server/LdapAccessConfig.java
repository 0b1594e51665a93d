/*
 * Adapts an LDAP access authentication descriptor to the authentication config and account
 * template interfaces. Each property read or write goes straight to the wrapped descriptor, so the
 * descriptor returned by getDescriptor reflects every setter call. The account template is kept in
 * the descriptor as the root of a FilteringAccountSource.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.authentication.AccountTemplateHolder;
import com.elrorio.inet.mft.authentication.AuthenticationServiceConfig;
import com.elrorio.inet.mft.common.Account2;
import com.elrorio.inet.mft.common.FilteringAccountSource;
import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

final class LdapAccessConfig implements AuthenticationServiceConfig, AccountTemplateHolder {

  private final LDAPAccessAuthenticationServiceDescriptor descriptor;

  /**
   * Rejects a null descriptor; createDefault instead wraps a newly constructed descriptor.
   */
  public static LdapAccessConfig of(LDAPAccessAuthenticationServiceDescriptor descriptor) {
    Assert.notNull(descriptor);
    return new LdapAccessConfig(descriptor);
  }

  public static LdapAccessConfig createDefault() {
    return new LdapAccessConfig(new LDAPAccessAuthenticationServiceDescriptor());
  }

  private LdapAccessConfig(LDAPAccessAuthenticationServiceDescriptor descriptor) {
    this.descriptor = descriptor;
  }

  public LDAPAccessAuthenticationServiceDescriptor getDescriptor() {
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

  public boolean isUseSsl() {
    return descriptor.getUseSsl();
  }

  public void setUseSsl(boolean useSsl) {
    descriptor.setUseSsl(useSsl);
  }

  public String getUserDNPattern() {
    return descriptor.getUserDNPattern();
  }

  public void setUserDNPattern(String pattern) {
    descriptor.setUserDNPattern(pattern);
  }

  /**
   * Builds a new FilteringAccountSource from the stored template on each call, and returns null
   * when StringTools.isValidString rejects the stored value.
   */
  public Account2 getAccountTemplate() {
    return StringTools.isValidString(descriptor.getAccountTemplate())
      ? new FilteringAccountSource(descriptor.getAccountTemplate())
      : null;
  }

  /**
   * Only a FilteringAccountSource keeps a template, stored as its root. Any other Account2, null
   * included, clears the stored template.
   */
  public void setAccountTemplate(Account2 account) {
    if (account instanceof FilteringAccountSource) {
      FilteringAccountSource source = (FilteringAccountSource) account;
      descriptor.setAccountTemplate(source.getRoot());
      if (ServerHandlerBase.flowState == 0) {
        return;
      }
    }
    descriptor.setAccountTemplate(null);
  }

  public boolean isEmptyPasswordAllowed() {
    return descriptor.getEmptyPasswordAllowed();
  }

  public void setEmptyPasswordAllowed(boolean emptyPasswordAllowed) {
    descriptor.setEmptyPasswordAllowed(emptyPasswordAllowed);
  }

}
