package com.elrorio.inet.mft.transport.web.tokens;

/**
 * Idle time after which the pages of a web session log the user out, and the time the user is given
 * to cancel that logout once warned. Both in milliseconds.
 */
public class AutoLogoutToken implements Token {

    private final long timeout;
    private final long cancelTimeout;

    /**
     * Both values are in milliseconds and are kept as given; zero or negative values are not
     * checked.
     */
    public AutoLogoutToken(long timeout, long cancelTimeout) {
        this.timeout = timeout;
        this.cancelTimeout = cancelTimeout;
    }

    public long getTimeout() {
        return timeout;
    }

    public long getCancelTimeout() {
        return cancelTimeout;
    }
}
