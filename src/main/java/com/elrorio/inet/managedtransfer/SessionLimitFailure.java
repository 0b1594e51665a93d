package com.elrorio.inet.managedtransfer;

/**
 * A login was refused because the user has too many sessions.
 */
public class SessionLimitFailure extends EventCounter {

}
