package com.elrorio.inet.mft.management.server;

import java.util.Date;

/**
 * A licensed limit: one value while the license runs, another once it has expired. The license counts as expired
 * when its expiration date lies before the current time, or before the latest time the server is known to have run
 * (so that turning the clock back does not renew it).
 */
public class Limit2 {

    private final long limit;
    private final long expiredLimit;

    public Limit2(long limit, long expiredLimit) {
        this.limit = limit;
        this.expiredLimit = expiredLimit;
    }

    public long getLimit(Date expirationDate, long lastTime) {
        if (expirationDate == null) {
            return limit;
        }
        // The later time wins, so a clock set back cannot revive a license; e.g. now 100, lastTime
        // 200, expiry 150 gives expiredLimit.
        long now = Math.max(System.currentTimeMillis(), lastTime);
        // Strictly after: a time equal to the expiration keeps the normal limit.
        return now > expirationDate.getTime() ? expiredLimit : limit;
    }

    public boolean isExceeded(long count, Date expirationDate, long lastTime) {
        return count > getLimit(expirationDate, lastTime);
    }
}
