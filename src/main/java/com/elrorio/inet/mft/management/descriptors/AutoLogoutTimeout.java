package com.elrorio.inet.mft.management.descriptors;

/**
 * Idle time after which a web session is logged out, and the time the user is given
 * to cancel the logout once warned. Both in milliseconds.
 */
public class AutoLogoutTimeout {
    /**
     * Milliseconds, like cancelTimeout; no range is checked here.
     */
    private long value;
    private long cancelTimeout;

    public AutoLogoutTimeout(long value, long cancelTimeout) {
        this.value = value;
        this.cancelTimeout = cancelTimeout;
    }

    /**
     * Both times stay zero.
     */
    public AutoLogoutTimeout() {
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public long getCancelTimeout() {
        return cancelTimeout;
    }

    public void setCancelTimeout(long cancelTimeout) {
        this.cancelTimeout = cancelTimeout;
    }
}
