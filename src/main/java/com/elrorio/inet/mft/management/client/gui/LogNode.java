package com.elrorio.inet.mft.management.client.gui;

/**
 * A password was refused because it repeats one of the account's last passwords;
 * carries how many past passwords are checked.
 */
public class LogNode extends LoginException {
    /**
     * How many past passwords were compared.
     */
    private final int limit;

    public LogNode(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }
}
