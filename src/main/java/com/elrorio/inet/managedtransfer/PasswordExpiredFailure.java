package com.elrorio.inet.managedtransfer;

/**
 * A login was refused because the password of the account expired.
 */
public class PasswordExpiredFailure extends EventCounter {

}
