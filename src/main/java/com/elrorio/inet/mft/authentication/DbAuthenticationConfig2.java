/*
 * Write side of the pooled database settings, with one setter for each of the seven
 * DbAuthenticationConfig getters, so a settings object can be filled before it is read.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.mft.common.Account2;

/**
 * Receives the settings of a {@link PooledDatabaseAuthHandler}.
 */
public interface DbAuthenticationConfig2 {

    void setUrl(String url);

    void setUsername(String username);

    void setPassword(String password);

    void setSql(String sql);

    void setAccountTemplate(Account2 accountTemplate);

    void setHasher(Hasher hasher);

    void setStatementType(String statementType);
}
