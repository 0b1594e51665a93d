/*
 * Builds the text of a parameterized query over one table and prepares it on a connection.
 * createClause appends fragments[4], the field list, fragments[0] and the table name, then an
 * optional criterion after fragments[3] and an optional order after fragments[1]. Only the
 * criterion binds parameters, starting at index 1, because the field list and the order add text
 * only. toString gives the same text as createStatement prepares.
 */
package com.elrorio.util.sql;

import com.elrorio.util.Assert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Select {

    private final String table;
    private final Field fields[];
    private final Criterion criterion;
    private final Order order;

    /**
     * Text pieces are decoded once, when the class loads, and are shared by every instance.
     */
    private static final String fragments[] = { xorDecode(toKeyedChars("")), xorDecode(toKeyedChars("")), xorDecode(toKeyedChars("")), xorDecode(toKeyedChars("")), xorDecode(toKeyedChars("")) };

    public Select(String table, Field fields[], Criterion criterion, Order order) {
        Assert.isValidString(table);
        this.table = table;
        // fields may be an empty array but not null; an empty array takes the first branch of
        // appendFields.
        Assert.notNull(fields);
        this.fields = fields;
        this.criterion = criterion;
        this.order = order;
    }

    public PreparedStatement createStatement(Connection connection) throws Exception {
        PreparedStatement statement = connection.prepareStatement(createClause());
        addCriterion(statement);
        return statement;
    }

    public String toString() {
        return createClause();
    }

    /**
     * The order of the appends sets the order of the clauses; none of the pieces before the
     * criterion adds parameters, which is why addCriterion starts at index 1.
     */
    private String createClause() {
        StringBuffer buff = new StringBuffer(fragments[4]);
        appendFields(buff);
        appendTable(buff);
        appendCriterion(buff);
        appendOrderBy(buff);
        return buff.toString();
    }

    private void addCriterion(PreparedStatement statement) throws SQLException {
        if (criterion != null) {
            criterion.addTo(statement, 1);
        }
    }

    private void appendFields(StringBuffer buff) {
        // With zero fields, a single fixed piece goes where the names would be.
        if (fields.length == 0) {
            buff.append("");
        } else {
            for (int i = 0; i < fields.length; i++) {
                if (i > 0) {
                    buff.append(fragments[2]);
                }
                buff.append(fields[i].getName());
            }
        }
    }

    private void appendTable(StringBuffer buff) {
        buff.append(fragments[0]).append(table);
    }

    private void appendCriterion(StringBuffer buff) {
        if (criterion != null) {
            buff.append(fragments[3]).append(criterion);
        }
    }

    private void appendOrderBy(StringBuffer buff) {
        if (order != null) {
            // The order's text comes from Order.toString, which gives its field names followed by
            // one direction piece.
            buff.append(fragments[1]).append(order);
        }
    }

    private static char[] toKeyedChars(String s) {
        char temp[] = s.toCharArray();
        // Only a one-character literal gets this XOR; any other length passes unchanged.
        if ( temp.length == 1 )
            temp[0] ^= 0x3;
        return temp;
    }

    @SuppressWarnings("all")
	private static String xorDecode(char[] chars) {
        // Uses a five-key cycle chosen by index mod 5; for example, index 4 uses key 3.
        for (int i = 0, length = chars.length; i < (length = length); i++)
            chars[i] ^= (i % 5 == 0 ? 102 : i % 5 == 1 ? 67 : i % 5 == 2 ? 120 : i % 5 == 3 ? 14 : 3);
        return new String(chars).intern();
    }
}
