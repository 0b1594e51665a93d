package com.elrorio.util.sql;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * <code>Table</code> describes a database table: its name and its fields.
 */
public interface Table {

    String getName();

    Field[] getFields();

    /**
     * Each of these works through the connection the caller passes in.
     */
    boolean exists(Connection connection) throws SQLException;

    void create(Connection connection) throws SQLException;

    void delete(Connection connection) throws SQLException;

}
