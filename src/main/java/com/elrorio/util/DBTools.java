package com.elrorio.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>Database utility class. Provides methods to get database connection,
 * as well as safe methods for closing database related objects, as well as
 * driver loading (based on driver class name).</p>
 *
 */
public final class DBTools {

    private static final String[] strings =
            {decode(toXorChars("")),
                    decode(toXorChars("")),
                    decode(toXorChars("")),
                    decode(toXorChars("")),
                    decode(toXorChars(""))};

    /**
     * <p>Static method that loads the database driver.</p>
     * <p/>
     * <p>Throws <code>IllegalArgumentException</code> if driver class cannot
     * be found, or is not defined.</p>
     *
     * @param driverClassName driver class name.
     */
    public static void initDriver(String driverClassName) {
        try {
            Class.forName(driverClassName);
        }
        catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * <p>Static method used for geting database connections.</p>
     *
     * @param url      connection URL.
     * @param username connection username.
     * @param password connection password.
     * @return <code>Connection</code> instance.
     */
    public static Connection getConnection(String url, String username, String password)
            throws SQLException {
        return DriverManager.getConnection(url, username, password);
    }

    /**
     * <p>Static method used for safely closing database connections.
     * Sole purpose of this method is to include code in single place
     * to minimize caller code. Any exception will be
     * captured and logged, otherwise same as java.sql.Connection.close
     * method.</p>
     *
     * @param connection java.sql.Connection object.
     */
    public static void close(Connection connection) {
        if (connection == null) {
            return;
        }

        try {
            connection.close();
        }
        catch (Exception e) {
            Logger.getLogger(strings[1]).
                    log(Level.WARNING, strings[4], e);
        }
    }

    /**
     * <p>Static method used for safely closing database statements.
     * Sole purpose of this method is to include code in single place
     * to minimize caller code. Any exception will be
     * captured and logged, otherwise same as java.sql.Statement.close
     * method.</p>
     *
     * @param statement java.sql.Statement object.
     */
    public static void close(Statement statement) {
        if (statement == null) {
            return;
        }

        try {
            statement.close();
        }
        catch (Exception e) {
            Logger.getLogger(strings[1]).
                    log(Level.WARNING, strings[0], e);
        }
    }

    /**
     * <p>Static method used for safely closing database resultsets.
     * Sole purpose of this method is to include code in single place
     * to minimize caller code. Any exception will be
     * captured and logged, otherwise same as java.sql.ResultSet.close
     * method.</p>
     *
     * @param resultSet java.sql.ResultSet object.
     */
    public static void close(ResultSet resultSet) {
        if (resultSet == null) {
            return;
        }

        try {
            resultSet.close();
        }
        catch (Exception e) {
            Logger.getLogger(strings[1]).
                    log(Level.WARNING, strings[2], e);
        }
    }

    /**
     * <p>Static method used for safely rolling back database connections.
     * Sole purpose of this method is to include code in single place
     * to minimize caller code. Any throwable will be
     * captured and logged, otherwise same as java.sql.Connection.rollback
     * method.</p>
     *
     * @param connection java.sql.Connection object.
     */
    public static void rollback(Connection connection) {
        if (connection == null) {
            return;
        }

        try {
            connection.rollback();
        }
        catch (Throwable e) {
            Logger.getLogger(strings[1]).
                    log(Level.WARNING, strings[3], e);
        }
    }

    /**
     * <p>Static method used for safely closing database connections,
     * statements and resultsets.  Sole purpose of this method is to
     * include code in single place to minimize caller code. Any
     * exception will be captured and logged, otherwise same
     * as calling java.sql.ResultSet.close, java.sql.Statement.close,
     * and java.sql.Connection.close.</p>
     *
     * @param resultSet  java.sql.ResultSet object.
     * @param statement  java.sql.Statement object.
     * @param connection java.sql.Connection object.
     */
    public static void close(ResultSet resultSet, Statement statement,
                             Connection connection) {
        close(resultSet);
        close(statement);
        close(connection);
    }

    /**
     * <p>Private class constructor.</p>
     */
    private DBTools() {
        super();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x2b;
        }

        return chars;
    }

    private static String decode(final char[] chars) {
        char[] copy = chars;
        for (int i = 0, len = copy.length; i < len; i++) {
            copy[i] ^= (i % 5 == 3) ? 0xb : (i % 5 == 1) ? 0x69 : (i % 5 == 0) ? 0x56 : (i % 5 == 2) ? 0x7e : 0x2b;
        }

        return new String(copy).intern();
    }
}
