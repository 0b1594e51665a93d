package com.elrorio.inet;

/**
 * Factory contract that builds an AbstractMessage from a GlobalRequest and its
 * SshConnectionHandler.
 */
public interface MessageCreator {

    AbstractMessage create(GlobalRequest request, SshConnectionHandler handler);

}
