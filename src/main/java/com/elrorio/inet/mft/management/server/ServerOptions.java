/*
 * ServerException subclass whose only addition is a public static counter starting at zero.
 */
package com.elrorio.inet.mft.management.server;

public class ServerOptions
        extends ServerException {

    public static int instanceCount = 0;

}
