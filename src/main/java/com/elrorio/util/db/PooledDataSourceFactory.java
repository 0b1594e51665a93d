/*
 * Builds pooled JDBC DataSources from a connection URI and credentials using Commons DBCP and
 * Commons Pool. The three values are passed to Assert.notNull at construction and exposed through
 * getters. Each call to create wires up a new pool.
 */
package com.elrorio.util.db;

import com.elrorio.util.Assert;

import javax.sql.DataSource;

import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.impl.GenericObjectPool;

public class PooledDataSourceFactory implements DataSourceFactory {

    private final String uri;
    private final String username;
    private final String password;

    public PooledDataSourceFactory(String uri, String username, String password) {
        Assert.notNull(uri);
        this.uri = uri;
        Assert.notNull(username);
        this.username = username;
        Assert.notNull(password);
        this.password = password;
    }


    public String getUri() {
        return uri;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public DataSource create() throws CreationException {
        try {
            // The pool starts without an object factory. The PoolableConnectionFactory built below
            // installs itself with no statement pooling and no validation query, and hands out
            // connections with read-only off and auto-commit on.
            GenericObjectPool connectionPool = new GenericObjectPool(null);
            DriverManagerConnectionFactory connectionFactory = new DriverManagerConnectionFactory(uri, username, password);
            // registers itself as the pool's object factory
            new PoolableConnectionFactory(connectionFactory, connectionPool, null, null, false, true);
            return new PoolingDataSource(connectionPool);
        } catch (Exception e) {
            // Any failure, checked or unchecked, surfaces as CreationException with the original
            // as its cause.
            throw new CreationException(e);
        }
    }
}
