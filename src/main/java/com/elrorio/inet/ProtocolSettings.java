package com.elrorio.inet;

/**
 * The message that gives the times of the file or directory that follows:
 * the time it was last modified and the time it was last read, in milliseconds.
 *
 * @see TimeRangeCodec
 */
public final class ProtocolSettings implements Message {

    /**
     * Start holds the modification time and end holds the access time. No order between the two is
     * enforced.
     */
    private final long startTime;
    private final long endTime;

    /**
     * Both values are in milliseconds and are stored without checks.
     */
    public ProtocolSettings(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * @return the time of the last modification
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * @return the time of the last access
     */
    public long getEndTime() {
        return endTime;
    }
}
