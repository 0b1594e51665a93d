package com.elrorio.util.net;

/**
 * This <code>ConnectorException</code> indicates that the connection establishment was stopped because of external
 * cancellation.
 */
public class ConnectionCanceledException extends ConnectorException {
}
