/*
 * Turns SQL containing parameter names into JDBC placeholder SQL and binds the values.
 * toParameterizedSql first clears every registered parameter's positions. It then builds a regex
 * alternation of all names, records each match's 1-based position on its parameter, and replaces
 * every match with '?'. Only after that does bindAll have each parameter set its value at those
 * positions. For example, with :user and :pass registered, "a=:user and b=:pass or c=:user" gives
 * :user positions 1 and 3, :pass position 2, and three placeholders.
 */
package com.elrorio.inet.mft.authentication;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NamedStatementBuilder {

    /**
     * Parameters keyed by name; registering a second parameter with the same name replaces the
     * first.
     */
    private final Map parameters;

    public NamedStatementBuilder() {
        this.parameters = new HashMap();
    }

    public NamedStatementBuilder(NamedParameter[] parameters) {
        this();
        for (int i = 0; i < parameters.length; i++) {
            register(parameters[i]);
        }
    }

    public void register(NamedParameter parameter) {
        parameters.put(parameter.getName(), parameter);
    }

    public void unregister(NamedParameter parameter) {
        parameters.remove(parameter.getName());
    }

    public PreparedStatement prepareStatement(String sql, Connection connection) throws SQLException {
        // Binding must follow the rewrite, because the positions bindAll uses are recorded while
        // the SQL is rewritten.
        PreparedStatement statement = connection.prepareStatement(toParameterizedSql(sql));
        bindAll(statement);
        return statement;
    }

    public CallableStatement prepareCall(String sql, Connection connection) throws SQLException {
        CallableStatement statement = connection.prepareCall(toParameterizedSql(sql));
        bindAll(statement);
        return statement;
    }

    // records the positions of each parameter name and replaces every name with '?'
    private String toParameterizedSql(String sql) {
        // Clearing first stops positions from an earlier prepare call from piling up on the same
        // parameter objects.
        clearIndexes();
        String regex = buildNameAlternation();
        recordIndexes(regex, sql);
        return sql.replaceAll(regex, "?");
    }

    private void clearIndexes() {
        Iterator iterator = parameters.values().iterator();
        while (iterator.hasNext()) {
            NamedParameter parameter = (NamedParameter) iterator.next();
            parameter.clearIndexes();
        }
    }

    private String buildNameAlternation() {
        // Names are joined into one group in HashMap iteration order, so their order in the
        // pattern is not fixed; group 1 is the matched name.
        StringBuffer buffer = new StringBuffer("(");
        Iterator iterator = parameters.values().iterator();
        for (int i = 0; iterator.hasNext(); i++) {
            if (i > 0) {
                buffer.append("|");
            }
            NamedParameter parameter = (NamedParameter) iterator.next();
            buffer.append(parameter.getName());
        }
        buffer.append(")");
        return buffer.toString();
    }

    private void recordIndexes(String alternation, String sql) {
        Pattern pattern = Pattern.compile(alternation);
        Matcher matcher = pattern.matcher(sql);
        String name;
        int i = 0;
        // The counter grows on every match in left-to-right order, matching the order of the '?'
        // marks that replaceAll produces.
        while (matcher.find()) {
            name = matcher.group(1);
            i++;
            NamedParameter parameter = (NamedParameter) parameters.get(name);
            if (parameter != null) {
                parameter.addIndex(i);
            }
        }
    }

    /**
     * A registered parameter whose name never appeared has no positions and binds nothing.
     */
    private void bindAll(PreparedStatement statement) throws SQLException {
        Iterator iterator = parameters.values().iterator();
        while (iterator.hasNext()) {
            NamedParameter parameter = (NamedParameter) iterator.next();
            parameter.bind(statement);
        }
    }
}
