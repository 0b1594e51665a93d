package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * Runs the receive loop of a connection in its own thread.
 */
public class ReceiveLoopTask implements Runnable {

    private final SshConnectionHandler connection;

    public ReceiveLoopTask(SshConnectionHandler connection) {
        Assert.notNull(connection);
        this.connection = connection;
    }

    public void run() {
        // The task ends when receiveLoop returns. Any exception it throws ends the thread.
        connection.receiveLoop();
    }
}
