package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;

/**
 * One row of {@link AccountTableModel}: an account and whether the table marks it enabled
 * (see {@link AccountTableModel#setSelectedLogins(String[])}); unmarked at first.
 * Rows are equal when their accounts have the same login.
 */
final class AccountRow {
    /**
     * Held by reference, so the row shows later changes to the account.
     */
    private final Account account;
    private boolean enabled;

    public AccountRow(Account account) {
        Assert.notNull(account);
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    public String getName() {
        // This is the account's username, which is separate from its login.
        return account.getUsername();
    }

    public String getLogin() {
        return account.getLogin();
    }

    /**
     * Returns the path of the account's first resource, its home; an empty string if it has none.
     */
    public String getHomeDirectory() {
        VirtualFileDescriptor[] resources = account.getResources();
        // A null resources array, an empty one, or a first resource with a null path all give an
        // empty string.
        return (resources != null && resources.length > 0 && resources[0].getPath() != null) ? resources[0].getPath() : "";
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean equals(Object o) {
        // Equality and hashCode both delegate to the Account, so they stay consistent with each
        // other.
        return (o instanceof AccountRow) && account.equals(((AccountRow) o).account);
    }

    public int hashCode() {
        return account.hashCode();
    }
}
