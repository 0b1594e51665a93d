/*
 * Opens a Connection in two steps. The factory connects with the parameters and credentials, then
 * the wrapper starts the protocol in a session channel on that connection. Address, port and
 * timeout all read or write the shared parameters object.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.io.ConnectionSettings;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.Connector;

import java.io.IOException;

/**
 * Opens a secure shell connection with the given credentials and a protocol channel on it.
 */
public class ConnectionOpener implements Connector {

    private final ConnectionFactory factory;

    private final ConnectionParameters parameters;

    private final ConnectionSettings credentials;

    private final ConnectionWrapper wrapper;

    public ConnectionOpener(ConnectionFactory factory, ConnectionParameters parameters, ConnectionSettings credentials,
            ConnectionWrapper wrapper) {
        this.factory = factory;
        this.parameters = parameters;
        this.credentials = credentials;
        this.wrapper = wrapper;
    }

    public String getAddress() {
        return parameters.getHost();
    }

    public int getPort() {
        return parameters.getPort();
    }

    public long getTimeout() {
        return parameters.getConnectionTimeout();
    }

    /**
     * The cast to int keeps only the low 32 bits, so a timeout of 4294967301 is stored as 5.
     */
    public void setTimeout(long timeout) {
        parameters.setConnectionTimeout((int) timeout);
    }

    /**
     * If starting the channel fails, the wrapper closes the secure shell connection before
     * rethrowing.
     */
    public Connection openConnection() throws IOException {
        return wrapper.wrap(factory.connect(parameters, credentials), parameters);
    }

    public void close() {
    }
}
