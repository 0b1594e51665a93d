/*
 * Runs one SQL update statement against a JDBC database as a workflow action. The URL, user,
 * password and statement text arrive through bean setters, and the PropertyDescriptor array
 * describes those properties to the host. The static block builds the description, the message
 * fragments and the descriptor labels once at class load, each by passing a literal through
 * toCharArray3 and then decode. execute must run after all four properties are set: it connects,
 * runs the statement in a single transaction and leaves an update-count message in resultMessage.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;
import com.elrorio.util.reflection.types.PasswordField;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class SqlQueryAction extends AbstractAction{
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String                           jdbcUrl;
    private String                           userName;
    private String                           password;
    private String                           query;
    /**
     * Message fragments used by execute: index 0 always goes last, index 1 follows a count above
     * one, and index 2 follows any other count.
     */
    private static final String[]            strings = new String[3];

    static {
        DESCRIPTION = decode(toCharArray3(""));
        strings[0] = decode(toCharArray3(""));
        strings[1] = decode(toCharArray3(""));
        strings[2] = decode(toCharArray3(""));
        // Four editable properties, all flagged true, are followed by the shared logging
        // descriptor from AbstractAction. The password uses a masked PasswordField and the query a
        // multi-line MemoField.
        DESCRIPTORS = new PropertyDescriptor[] { new PropertyDescriptor(decode(toCharArray3("")), true),
                new PropertyDescriptor(decode(toCharArray3("")), true), new PropertyDescriptor(decode(toCharArray3("")),
                        true, new PasswordField()),
                new PropertyDescriptor(decode(toCharArray3("")), true, new MemoField()), LOG_ACTION_DESCRIPTOR };
    }

    public SqlQueryAction() {
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public void setJdbcUrl(String jdbcUrl) {
        Assert.isValidString(jdbcUrl);
        this.jdbcUrl = jdbcUrl;
    }

    public String getUsername() {
        return userName;
    }

    /**
     * The property accessors are named Username while the field is userName. The check runs before
     * the assignment, so if it throws the field keeps its old value.
     */
    public void setUsername(String userName) {
        Assert.isValidString(userName);
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        Assert.isValidString(password);
        this.password = password;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        Assert.isValidString(query);
        this.query = query;
    }

    protected void execute() throws Exception {
        Connection connection = DriverManager.getConnection(jdbcUrl, userName, password);
        // Auto-commit is turned off so that the update and the commit form one transaction, which
        // the catch block can roll back.
        connection.setAutoCommit(false);
        try {
            Statement statement = connection.createStatement();
            int updated = statement.executeUpdate(query);
            connection.commit();

            // For example, 3 rows gives "3" + strings[1] + strings[0]. A count of 1 or 0 takes
            // strings[2] instead.
            resultMessage = new StringBuffer().append(updated).append(updated > 1 ? strings[1] : strings[2]).append(strings[0]).toString();
        } catch (SQLException e) {
            // Only SQLException leads to a rollback before it is rethrown. The finally block
            // closes the connection after either commit or rollback.
            connection.rollback();
            throw e;
        } finally {
            connection.close();
        }
    }

    /**
     * XORs a lone character before decode runs. Empty and longer strings come back as an unchanged
     * fresh array.
     */
    private static char[] toCharArray3(String s) {
        char[] cs2;
        int i = (cs2 = s.toCharArray()).length;
        if (i == 1) {
            cs2[0] = (char) (cs2[0] ^ '\n');
        }
        return cs2;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5, so the key pattern
     * repeats every five characters, then returns the interned string.
     */
    private static String decode(char[] cs) {
        char[] cs2 = cs;
        int j = cs.length;
        for (int k = 0; k < j; k++) {
            cs2[k] = (char) (cs2[k] ^ (k % 5 == 0 ? 'N' : k % 5 == 1 ? '\022' : k % 5 == 2 ? 'z' : k % 5 == 3 ? '\035' : '\n'));
        }
        return new String(cs2).intern();
    }
}
