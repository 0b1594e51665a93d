/*
 * Builds the text of a parameterized statement that sets new values for listed fields of a table,
 * optionally limited by a criterion. The text is fragments[0], then the table name, then
 * fragments[2], then each field name followed by fragments[4], with fragments[3] between the
 * pairs, then fragments[1] and the criterion when one is present. createStatement binds the values
 * first and then passes the next free parameter index to the criterion, so the two bindings never
 * overlap. The constructor requires at least one field, at least one value and equal counts.
 */
package com.elrorio.util.sql;

import com.elrorio.util.Assert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Update {

    private final String table;
    private final Field fields[];
    private final Object values[];
    private final Criterion criterion;

    /**
     * Text pieces are decoded once, when the class loads. fragments[5] is the message used for all
     * three constructor checks.
     */
    private static final String fragments[] = { xorDecode(toKeyedChars("")), xorDecode(toKeyedChars("")), xorDecode(toKeyedChars("")), xorDecode(toKeyedChars("")), xorDecode(toKeyedChars("")), xorDecode(toKeyedChars("")) };

    public Update(String table, Field fields[], Object values[], Criterion criterion) {
        Assert.isValidString(table);
        this.table = table;
        Assert.greater(fields.length, 0L, fragments[5]);
        this.fields = fields;
        Assert.greater(values.length, 0L, fragments[5]);
        this.values = values;
        // Equal lengths keep fields[i] and values[i] paired in both appendValues and addValues.
        Assert.areEqual(this.fields.length, this.values.length, fragments[5]);
        this.criterion = criterion;
    }

    public PreparedStatement createStatement(Connection connection) throws Exception {
        PreparedStatement statement = connection.prepareStatement(createClause());
        // The returned offset is the first index after the values; with two values, parameters 1
        // and 2 are bound, and the criterion starts at 3.
        int offset = addValues(statement);
        addCriterion(statement, offset);
        return statement;
    }

    public String toString() {
        return createClause();
    }

    private String createClause() {
        StringBuffer buff = new StringBuffer(fragments[0]);
        appendTable(buff);
        appendValues(buff);
        appendCriterion(buff);
        return buff.toString();
    }

    private int addValues(PreparedStatement statement) throws SQLException {
        int i = 0;
        for (; i < values.length; i++) {
            statement.setObject(i + 1, values[i], fields[i].getType());
        }

        // After the loop, i equals values.length, so i + 1 is the next unused 1-based parameter
        // index.
        return i + 1;
    }

    private void addCriterion(PreparedStatement statement, int offset) throws SQLException {
        if (criterion != null) {
            criterion.addTo(statement, offset);
        }
    }

    private void appendTable(StringBuffer buff) {
        // The table name follows fragments[0] directly, with no fragment placed between them.
        buff.append(table);
    }

    private void appendValues(StringBuffer buff) {
        buff.append(fragments[2]);
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                buff.append(fragments[3]);
            }
            // Each name is followed by fragments[4], which gives one binding slot per field, in
            // the order addValues fills them.
            buff.append(fields[i].getName()).append(fragments[4]);
        }
    }

    private void appendCriterion(StringBuffer buff) {
        if (criterion != null) {
            buff.append(fragments[1]).append(criterion);
        }
    }

    private static char[] toKeyedChars(String s) {
        char temp[] = s.toCharArray();
        // Only a one-character literal is XORed here.
        if ( temp.length == 1 )
            temp[0] ^= 0x49;
        return temp;
    }

    @SuppressWarnings("all")
	private static String xorDecode(char[] chars) {
        // Each char is XORed with a key picked by index mod 5; for example, index 2 uses key 48.
        for (int i = 0, length = chars.length; i < (length = length); i++)
            chars[i] ^= (i % 5 == 0 ? 93 : i % 5 == 1 ? 90 : i % 5 == 2 ? 48 : i % 5 == 3 ? 127 : 73);
        return new String(chars).intern();
    }
}
