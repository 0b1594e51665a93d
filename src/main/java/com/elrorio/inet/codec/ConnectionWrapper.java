/*
 * Opens a session channel through the strategy, using the stored name, and wraps the channel, the
 * secure shell connection and the parameters into a ConnectionInfo.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.ChannelException;
import com.elrorio.inet.ClientConnection;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.connection.Connection;

import java.io.IOException;

/**
 * Turns a secure shell connection into the connection of one protocol run in a session channel.
 */
public class ConnectionWrapper {

    private final ConnectionStrategy strategy;

    private final String name;

    public ConnectionWrapper(ConnectionStrategy strategy, String name) {
        this.strategy = strategy;
        this.name = name;
    }

    public Connection wrap(ClientConnection connection, ConnectionParameters parameters) throws IOException {
        try {
            return new ConnectionInfo(connection, strategy.open(connection, name), parameters);
        } catch (ChannelException e) {
            connection.close();
            throw new IOException(e.getMessage());
        } catch (IOException e) {
            connection.close();
            throw e;
        }
    }
}
