package com.elrorio.inet.managedtransfer;

/**
 * Asks whether files may be sent by e-mail, and from which sender, as a
 * {@link PermissionEvent}.
 */
public interface EmailSettingsRequest {

    void setPermission(String permission);

    void setGranted(boolean granted);
}
