/*
 * Builds the text of a parameterized statement that acts on one table and prepares it on a JDBC
 * connection. createClause joins fragments[0], fragments[1] and the table name, and then adds
 * fragments[2] and the criterion's text when a criterion is present. createStatement prepares that
 * text and then lets the same criterion bind its own parameters, starting at index 1. toString
 * returns the same text without needing a connection.
 */
package com.elrorio.util.sql;

import com.elrorio.util.Assert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Delete {

    private final String table;
    private final Criterion criterion;

    /**
     * Text pieces are built once, when the class loads, by passing each literal through
     * toKeyedChars and then xorDecode.
     */
    private static final String fragments[] = { xorDecode(toKeyedChars("")), xorDecode(toKeyedChars("")), xorDecode(toKeyedChars("")) };

    /**
     * The table name must pass Assert.isValidString. A null criterion leaves out both the
     * criterion text and any parameter binding.
     */
    public Delete(String table, Criterion criterion) {
        Assert.isValidString(table);
        this.table = table;
        this.criterion = criterion;
    }

    public PreparedStatement createStatement(Connection connection) throws Exception {
        PreparedStatement statement = connection.prepareStatement(createClause());
        addCriterion(statement);

        return statement;
    }

    public String toString() {
        return createClause();
    }

    private String createClause() {
        StringBuffer buff = new StringBuffer(fragments[0]);
        appendTable(buff);
        appendCriterion(buff);
        return buff.toString();
    }

    private void addCriterion(PreparedStatement statement) throws SQLException {
        if (criterion != null) {
            criterion.addTo(statement, 1);
        }
    }

    private void appendCriterion(StringBuffer buff) {
        if (criterion != null) {
            buff.append(fragments[2]).append(criterion);
        }
    }

    private void appendTable(StringBuffer buff) {
        buff.append(fragments[1]).append(table);
    }

    private static char[] toKeyedChars(String s) {
        char temp[] = s.toCharArray();
        // Only a one-character literal gets this extra XOR; empty or longer literals pass through
        // unchanged.
        if ( temp.length == 1 )
            temp[0] ^= 0x14;
        return temp;
    }

    @SuppressWarnings("all")
	private static String xorDecode(char[] chars) {
        // Each char is XORed with one of five keys picked by index mod 5; for example, index 7
        // gives 7 % 5 = 2, so the key is 124.
        for (int i = 0, length = chars.length; i < (length = length); i++)
            chars[i] ^= (i % 5 == 0 ? 2 : i % 5 == 1 ? 44 : i % 5 == 2 ? 124 : i % 5 == 3 ? 12 : 20);
        return new String(chars).intern();
    }
}
