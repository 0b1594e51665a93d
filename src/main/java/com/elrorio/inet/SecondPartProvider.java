/*
 * Entry for protocol version 2: getId returns 2, and each other getter builds a new executor,
 * query or response object on every call.
 */
package com.elrorio.inet;

/**
 * Requests of version 2 of the file transfer protocol.
 */
public class SecondPartProvider implements ChannelEntry {

    public int getId() {
        return 2;
    }

    public CommandExecutor getExecutor() {
        return new CommandExecutor();
    }

    public RemoteFileQuery getQuery() {
        return new RemoteFileQuery();
    }

    public StatusExpectation getResponse() {
        return new StatusExpectation();
    }
}
