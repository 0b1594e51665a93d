package com.elrorio.inet.util;

import java.io.IOException;
import java.net.ServerSocket;

import javax.net.ServerSocketFactory;

/**
 * Creates server sockets listening on the first free port of a range.
 */
public final class ServerSocketUtil {

    /**
     * Creates a server socket on the first free port from <code>minPort</code> to
     * <code>maxPort</code>; on any free port if <code>minPort</code> is not positive.
     */
    public static ServerSocket createServerSocket(int minPort, int maxPort) throws IOException {
        return createServerSocket(ServerSocketFactory.getDefault(), minPort, maxPort);
    }

    /**
     * Creates a server socket of <code>factory</code> on the first free port from
     * <code>minPort</code> to <code>maxPort</code>; on any free port if <code>minPort</code>
     * is not positive.
     */
    public static ServerSocket createServerSocket(ServerSocketFactory factory, int minPort, int maxPort)
        throws IOException {
        // Port 0 lets the system pick a free port; maxPort is ignored then.
        if (minPort <= 0) {
            return factory.createServerSocket(0);
        }
        IOException error = new IOException(minPort + "-" + maxPort);
        // When maxPort is below minPort, only minPort is tried.
        for (int port = minPort; port <= Math.max(minPort, maxPort); port++) {
            try {
                return factory.createServerSocket(port);
            } catch (IOException e) {
                // Keeps only the latest failure, so the exception thrown is the one for the last
                // port tried.
                error = e;
            }
        }
        throw error;
    }

    private ServerSocketUtil() {
    }

}
