package com.elrorio.inet;

/**
 * The requests used with one version of the file transfer protocol: path resolution,
 * attribute query and permission change.
 */
public interface ChannelEntry {

    int getId();

    CommandExecutor getExecutor();

    RemoteFileQuery getQuery();

    StatusExpectation getResponse();
}
