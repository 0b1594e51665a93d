/*
 * Builds a session on a Connection stub and binds a HandledCommand handler that captures each
 * command's target. Passes ReplyHandler a StatusMessage with id 42 and status 3, then checks the
 * captured reply for id 42 and status 8.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;

import java.lang.reflect.Proxy;

import org.junit.Assert;
import org.junit.Test;

/**
 * A status packet that arrives from the other side is answered with an "unsupported" status that
 * repeats the packet's request id.
 */
public class ReplyHandlerTest {

    @Test
    public void repliesWithRequestIdOfReceivedStatus() {
        // Every connection method returns null here. The reply is taken from the bound handler,
        // not from anything written to the connection.
        Connection connection = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {Connection.class}, (proxy, method, args) -> null);
        Session session = new SessionContext(null, connection, false);
        final HandledEvent[] sent = new HandledEvent[1];
        session.bind(HandledCommand.class, new FileEventHandler2() {
            public void handle(HandledCommand command) {
                sent[0] = command.getTarget();
                command.setHandled();
            }
        });

        new ReplyHandler().onResult(new StatusMessage(session, 42L, 3));

        StatusMessage reply = (StatusMessage) sent[0];
        Assert.assertEquals(42L, reply.getId());
        Assert.assertEquals(8, reply.getStatus());
    }
}
