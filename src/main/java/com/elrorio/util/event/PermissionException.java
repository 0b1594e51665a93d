/*
 * Checked exception describing why a permission was refused; every constructor only forwards its
 * message and cause to Exception.
 */
package com.elrorio.util.event;

public class PermissionException extends Exception {

    public PermissionException() {}

    public PermissionException(String message) {
        super(message);
    }

    public PermissionException(Throwable throwable) {
        super(throwable);
    }

    public PermissionException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
