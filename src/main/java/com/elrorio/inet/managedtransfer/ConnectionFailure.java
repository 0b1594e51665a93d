package com.elrorio.inet.managedtransfer;

/**
 * A login was refused because the connection may not go on.
 */
public class ConnectionFailure extends EventCounter {

}
