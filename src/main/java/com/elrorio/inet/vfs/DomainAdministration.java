package com.elrorio.inet.vfs;

import java.io.Serializable;

/**
 * What an account may administer in its domain: how many accounts it may own,
 * whether it may manage accounts it does not own, assign groups, map resources
 * and share its quotas, and the directory its accounts are restricted to.
 */
public class DomainAdministration implements Serializable {
    /**
     * Integer so that null stands for no limit; unboxing it as an int throws NullPointerException.
     */
    private Integer maxOwnedCount;
    private boolean manageNonOwned;
    private boolean allowGroupAssignment;
    private boolean allowResourceMapping;
    private boolean shareQuotas;
    private String restrictDir;

    /**
     * Defaults: no owned-account limit, every flag false, no restricted directory.
     */
    public DomainAdministration() {
    }

    /**
     * Copies every field; the restrictDir string is shared, which is harmless as strings are
     * immutable. A null argument throws NullPointerException.
     */
    public DomainAdministration(DomainAdministration administration) {
        this.maxOwnedCount = administration.maxOwnedCount;
        this.manageNonOwned = administration.manageNonOwned;
        this.allowGroupAssignment = administration.allowGroupAssignment;
        this.allowResourceMapping = administration.allowResourceMapping;
        this.shareQuotas = administration.shareQuotas;
        this.restrictDir = administration.restrictDir;
    }

    /**
     * @return the number of accounts that may be owned, or <code>null</code> for no limit
     */
    public Integer getMaxOwnedCount() {
        return maxOwnedCount;
    }

    public void setMaxOwnedCount(Integer maxOwnedCount) {
        this.maxOwnedCount = maxOwnedCount;
    }

    public boolean isManageNonOwned() {
        return manageNonOwned;
    }

    public void setManageNonOwned(boolean manageNonOwned) {
        this.manageNonOwned = manageNonOwned;
    }

    public boolean isAllowGroupAssignment() {
        return allowGroupAssignment;
    }

    public void setAllowGroupAssignment(boolean allowGroupAssignment) {
        this.allowGroupAssignment = allowGroupAssignment;
    }

    public boolean isAllowResourceMapping() {
        return allowResourceMapping;
    }

    public void setAllowResourceMapping(boolean allowResourceMapping) {
        this.allowResourceMapping = allowResourceMapping;
    }

    public boolean isShareQuotas() {
        return shareQuotas;
    }

    public void setShareQuotas(boolean shareQuotas) {
        this.shareQuotas = shareQuotas;
    }

    /**
     * @return the directory owned accounts are restricted to, or <code>null</code>
     */
    public String getRestrictDir() {
        return restrictDir;
    }

    public void setRestrictDir(String restrictDir) {
        this.restrictDir = restrictDir;
    }
}
