package com.elrorio.inet.managedtransfer;

/**
 * A login was refused by a login policy of the domain.
 */
public class LoginRejectedException extends EventCounter {

}
