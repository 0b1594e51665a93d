package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.mft.common.Account2;

/**
 * Settings of a {@link DatabaseAuthHandler}: the JDBC URL of the database whose users may log in, and the account template of those users.
 */
public interface UrlAuthenticationSource {

    String getUrl();

    /**
     * The account template given to the users of that database.
     */
    Account2 getAccountTemplate();
}
