/*
 * Builds the text of a parameterized statement that adds one row to a table, with a list of fields
 * and their values in matching order. The constructor requires at least one field and one value,
 * and equal counts of each. createClause appends fragments[0], fragments[1] and the table name,
 * then the field names after fragments[6], then one entry per value after fragments[5], and
 * separates list items with fragments[4]. createStatement prepares that text and binds each value
 * to its position, using the SQL type its field reports.
 */
package com.elrorio.util.sql;

import com.elrorio.util.Assert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Insert {

    private final String table;
    private final Field fields[];
    private final Object values[];

    /**
     * Text pieces are decoded once, when the class loads. Indices 2 and 3 serve only as messages
     * for failed constructor checks.
     */
    private static final String fragments[] = { xorDecode(toKeyedChars("")), xorDecode(toKeyedChars("")), xorDecode(toKeyedChars("")), xorDecode(toKeyedChars("")), xorDecode(toKeyedChars("")), xorDecode(toKeyedChars("")), xorDecode(toKeyedChars("")) };

    public Insert(String table, Field fields[], Object values[]) {
        Assert.isValidString(table);
        this.table = table;
        // A null array fails here with a NullPointerException, because .length is read before the
        // check runs.
        Assert.greater(fields.length, 0L, fragments[2]);
        this.fields = fields;
        Assert.greater(values.length, 0L, fragments[2]);
        this.values = values;
        // Equal lengths are what let every loop below index fields and values with the same
        // counter.
        Assert.areEqual(this.fields.length, this.values.length, fragments[3]);
    }

    public PreparedStatement createStatement(Connection connection) throws Exception {
        PreparedStatement statement = connection.prepareStatement(createClause());
        addValues(statement);
        return statement;
    }

    public String toString() {
        return createClause();
    }

    private String createClause() {
        StringBuffer buff = new StringBuffer(fragments[0]);
        appendTable(buff);
        appendFields(buff);
        appendValues(buff);
        return buff.toString();
    }

    private void addValues(PreparedStatement statement) throws SQLException {
        for (int i = 0; i < values.length; i++) {
            // JDBC parameter indexes start at 1, so with three values, values[0..2] go to
            // parameters 1, 2 and 3, each typed by fields[i].getType().
            statement.setObject(i + 1, values[i], fields[i].getType());
        }
    }

    private void appendTable(StringBuffer buff) {
        buff.append(fragments[1]).append(table);
    }

    private void appendFields(StringBuffer buff) {
        buff.append(fragments[6]);
        // The loop bound is values.length while it indexes fields; this is safe only because the
        // constructor checked that the two lengths are equal.
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                buff.append(fragments[4]);
            }
            buff.append(fields[i].getName());
        }

        buff.append("");
    }

    private void appendValues(StringBuffer buff) {
        buff.append(fragments[5]);
        // Emits one entry per value, in the same order in which addValues binds them, so entry n
        // lines up with parameter n.
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                buff.append(fragments[4]);
            }
            buff.append("");
        }

        buff.append("");
    }

    private static char[] toKeyedChars(String s) {
        char temp[] = s.toCharArray();
        // Only a one-character literal is XORed here; any other length is returned untouched.
        if ( temp.length == 1 )
            temp[0] ^= 0x31;
        return temp;
    }

    @SuppressWarnings("all")
	private static String xorDecode(char[] chars) {
        // Uses a five-key cycle picked by index mod 5; for example, index 3 uses key 77.
        for (int i = 0, length = chars.length; i < (length = length); i++)
            chars[i] ^= (i % 5 == 0 ? 12 : i % 5 == 1 ? 30 : i % 5 == 2 ? 108 : i % 5 == 3 ? 77 : 49);
        return new String(chars).intern();
    }
}
