package com.elrorio.inet.mft.resources;

import com.elrorio.util.resources.ResourceDescriptor;

/**
 * A remote server (FTP, SFTP, WebDAV) that the domain's users reach through a
 * virtual path, and the account used on it.
 */
public interface RemoteResourceDescriptor extends ResourceDescriptor {

    /**
     * The name is what a VirtualRemoteFileDescriptor refers to the resource by.
     */
    String getName();

    void setName(String name);

    String getHost();

    void setHost(String host);

    int getPort();

    void setPort(int port);

    String getUsername();

    void setUsername(String username);

    String getPassword();

    void setPassword(String password);

    /**
     * Tells whether the server is reached with the credentials of the user logged
     * in, rather than with the descriptor's own.
     */
    boolean getUsingCredentials();

    String getLogDirectory();

    void setLogDirectory(String logDirectory);

    Long getTimeToLive();

    /**
     * Returns a RemoteResourceDescriptor, so the copy keeps these setters without a cast.
     */
    RemoteResourceDescriptor copy();
}
