/*
 * Supplies the connection factory that wraps each new MINA session in a MessageAsyncConnection.
 */
package com.elrorio.util.net.mina;

import org.apache.mina.common.IoSession;

public class MessageConnectionFactory implements ConnectionFactory {
    public MinaConnection create(IoSession session) {
        return new MessageAsyncConnection(session);
    }
}
