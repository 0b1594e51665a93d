package com.elrorio.inet.vfs;

import java.io.Serializable;

/**
 * Describes a resource of an account: the virtual path under which it is
 * mounted and what the account may do there.
 */
public abstract class VirtualFileDescriptor implements Serializable {
    private String path;
    /**
     * A new descriptor always has permissions; setAccessPermissions may replace them with any
     * value, null included.
     */
    private AccessPermissions accessPermissions = new AccessPermissions();
    private boolean secured;
    /**
     * False by default, so access is allowed until setDenied(true) is called.
     */
    private boolean denied;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public AccessPermissions getAccessPermissions() {
        return accessPermissions;
    }

    public void setAccessPermissions(AccessPermissions accessPermissions) {
        this.accessPermissions = accessPermissions;
    }

    /**
     * @return whether the resource may only be used over secure connections
     */
    public boolean isSecured() {
        return secured;
    }

    public void setSecured(boolean secured) {
        this.secured = secured;
    }

    /**
     * @return whether access to the resource is denied
     */
    public boolean isDenied() {
        return denied;
    }

    public void setDenied(boolean denied) {
        this.denied = denied;
    }
}
