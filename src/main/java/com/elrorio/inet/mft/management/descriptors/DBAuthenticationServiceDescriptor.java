package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

/**
 * DB descriptor consisting of url, user name, password to connect to
 * database server, stored procedure and password hasher implementation.
 */
public class DBAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {


    static public final String QUERY_STATEMENT = xorDecode(
            toXorChars("")
    );

    static public final String STORED_PROCEDURE_STATEMENT = xorDecode(
            toXorChars("")
    );


    private String url;
    private String username;
    private String password;
    
    private String sql;

    private String accountTemplate;
    private String hasherClassName;
    private String statementType;


    public DBAuthenticationServiceDescriptor(String url,
                                             String username, String password,
                                             String sql,
                                             String accountTemplate,
                                             String hasherClassName,
                                             String statementType)
    {
        setUrl(url);
        setUsername(username);
        setPassword(password);

        setSql(sql);

        setAccountTemplate(accountTemplate);
        setHasherClassName(hasherClassName);
        setStatementType(statementType);
    }

    public DBAuthenticationServiceDescriptor() {
    }

    public DBAuthenticationServiceDescriptor(DBAuthenticationServiceDescriptor source) {
        this(
                source.url,
                source.username, source.password,
                source.sql,
                source.accountTemplate,
                source.hasherClassName,
                source.statementType
        );
    }


    /**
     * @return The URL used to connect to database server.
     */
    public String getUrl() {
        return url != null ? url : "";
    }

    /**
     * @param url The URL used to connect to database server.
     */
    public void setUrl(String url) {
        Assert.isValidString(url);

        this.url = url;
    }

    /**
     * @return The user name used to connect to database server.
     */
    public String getUsername() {
        return username != null ? username : "";
    }

    /**
     * @param username The user name used to connect to database server.
     */
    public void setUsername(String username) {
        Assert.notNull(username);

        this.username = username;
    }

    /**
     * @return The user password used to connect to database server.
     */
    public String getPassword() {
        return password != null ? password : "";
    }

    /**
     * @param password The user password used to connect to database server.
     */
    public void setPassword(String password) {
        Assert.notNull(password);

        this.password = password;
    }

    /**
     * @return The call procedure statement or SQL SELECT statement.
     */
    public String getSql() {
        return sql != null ? sql : "";
    }

    /**
     * @param sql The call procedure statement or SQL SELECT statement.
     */
    public void setSql(String sql) {
        Assert.notNull(sql);

        this.sql = sql;
    }

    /**
     * @return The name of account template can be applied to authenticated
     *         user session.
     */
    public String getAccountTemplate() {
        return accountTemplate;
    }

    /**
     * @param accountTemplate The name of account template can be applied to
     *                        authenticated user session.
     */
    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    /**
     * @return The name of class can be found by class loading machinery to
     *         use for user password hashing.
     */
    public String getHasherClassName() {
        return hasherClassName != null ? hasherClassName : "";
    }

    /**
     * @param hasherClassName The name of class can be found by class loading machinery
     *                        to use for user password hashing.
     */
    public void setHasherClassName(String hasherClassName) {
        this.hasherClassName = hasherClassName;
    }

    /**
     * @return The authentication statement type, {@link #QUERY_STATEMENT}
     * or {@link #STORED_PROCEDURE_STATEMENT}.
     */
    public String getStatementType() {
        return statementType;
    }

    /**
     * @param statementType The authentication statement type, {@link #QUERY_STATEMENT}
     * or {@link #STORED_PROCEDURE_STATEMENT}.
     */
    public void setStatementType(String statementType) {
        this.statementType = statementType;
    }


    private static final String displayName = xorDecode(
            toXorChars("")
    );


    public String toString() {
        return displayName;
    }

    public void setAccountsDirectory(String directory) { }

    static private char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6e;
        }
        return chars;
    }

    // Removes the repeating five-key XOR mask from an embedded string.
    static private String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
