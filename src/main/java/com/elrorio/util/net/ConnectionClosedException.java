package com.elrorio.util.net;

/**
 * This <code>ConnectionException</code> indicates that an operation cannot be executed on an already closed
 * <code>Connection</code>.
 */
public class ConnectionClosedException extends ConnectionException {
}
