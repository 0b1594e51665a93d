/*
 * Binds protocol version 1 to its handlers: getId gives 1, and each getter returns a new base
 * CommandExecutor, RemoteFileQuery or StatusExpectation on every call.
 */
package com.elrorio.inet;

/**
 * Requests of version 1 of the file transfer protocol.
 */
public class FirstPartProvider implements ChannelEntry {

    public int getId() {
        return 1;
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
