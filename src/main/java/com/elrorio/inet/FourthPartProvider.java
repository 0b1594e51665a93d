/*
 * Binds protocol version 4 to its handlers: getId gives 4, and each getter returns a new
 * NameMatchHandler, AttributesHandler or NumericCodeRequest on every call.
 */
package com.elrorio.inet;

/**
 * Requests of version 4 of the file transfer protocol.
 */
public class FourthPartProvider implements ChannelEntry {

    public int getId() {
        return 4;
    }

    public CommandExecutor getExecutor() {
        return new NameMatchHandler();
    }

    public RemoteFileQuery getQuery() {
        return new AttributesHandler();
    }

    public StatusExpectation getResponse() {
        return new NumericCodeRequest();
    }
}
