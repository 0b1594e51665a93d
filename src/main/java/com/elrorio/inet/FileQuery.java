package com.elrorio.inet;

import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.message.SessionClient;

/**
 * A request of a file transfer session that is sent and whose reply is checked and kept.
 */
public interface FileQuery {

    /**
     * Sends the request over the client; a failure surfaces as ProtocolException.
     */
    void execute(SessionClient client) throws ProtocolException;
}
