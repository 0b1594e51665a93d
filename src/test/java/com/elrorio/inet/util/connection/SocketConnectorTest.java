package com.elrorio.inet.util.connection;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;

import org.junit.Test;

public class SocketConnectorTest {

    @Test
    public void activeConnectorReachesPassiveConnectorAndBytesFlow() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        PassiveSocketConnector server = new PassiveSocketConnector(loopback, 0, null, null);
        try {
            Connection client = new ActiveSocketConnector(loopback, server.getPort(), null, null).openConnection();
            Connection accepted = server.openConnection();
            try {
                assertEquals(client.getLocalPort(), accepted.getRemotePort());
                assertEquals(server.getPort(), client.getRemotePort());
                client.getOutputStream().write(new byte[]{1, 2, 3});
                client.getOutputStream().flush();
                byte[] read = new byte[3];
                for (int n = 0; n < 3; ) n += accepted.getInputStream().read(read, n, 3 - n);
                assertEquals("[1, 2, 3]", java.util.Arrays.toString(read));
                client.close();
                assertEquals(-1, accepted.getInputStream().read());
            } finally {
                client.close();
                accepted.close();
            }
        } finally {
            server.close();
        }
    }

}
