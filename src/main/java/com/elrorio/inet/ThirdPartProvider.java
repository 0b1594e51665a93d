/*
 * Supplies the version 3 parts of a channel entry: getId reports 3, and each other getter builds a
 * new object on every call.
 */
package com.elrorio.inet;

/**
 * Requests of version 3 of the file transfer protocol.
 */
public class ThirdPartProvider implements ChannelEntry {

    public int getId() {
        return 3;
    }

    public CommandExecutor getExecutor() {
        return new ErrorMapper();
    }

    public RemoteFileQuery getQuery() {
        return new ExceptionMapper();
    }

    public StatusExpectation getResponse() {
        return new ExceptionMapper2();
    }
}
