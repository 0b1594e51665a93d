package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.mft.common.Account2;

/**
 * Settings of a {@link PooledDatabaseAuthHandler}: the database, the SQL query that checks a login and password, the account template of the users it lets in, how passwords are hashed, and the statement type (which tells whether the hash is applied).
 */
public interface DbAuthenticationConfig {

    String getUrl();

    String getUsername();

    String getPassword();

    String getSql();

    Account2 getAccountTemplate();

    Hasher getHasher();

    /**
     * Tells whether the hasher is applied to the password before the SQL query checks it.
     */
    String getStatementType();
}
