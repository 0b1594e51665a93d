package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.mft.common.Account2;

/**
 * Receives the settings of a {@link DatabaseAuthHandler}.
 */
public interface AccountTemplateSource {

    /**
     * The JDBC URL of the database whose users may log in.
     */
    void setUrl(String url);

    void setAccountTemplate(Account2 account);
}
