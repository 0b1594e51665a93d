/*
 * Write side of the bind-authentication settings: one setter per AuthenticationServiceConfig
 * getter, except the empty-password flag, which has no setter here.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.mft.common.Account2;

/**
 * Receives the settings of a {@link DirectoryBindAuthentication}.
 */
public interface AccountTemplateHolder {

    void setHost(String host);

    void setPort(int port);

    void setUseSsl(boolean useSsl);

    void setUserDNPattern(String pattern);

    void setAccountTemplate(Account2 account);
}
