/*
 * Channel exception built from an open-failure message: its message text comes from the additional
 * info, and it keeps the numeric reason code.
 */
package com.elrorio.inet;

/**
 * Class to represent a reason code exceptions.
 */
public class ReasonCodeException extends ChannelException {

    private final long reasonCode;

    public ReasonCodeException(ChannelOpenFailureMessage message) {
        super(message.getAdditionalInfo());
        this.reasonCode = message.getReasonCode();
    }

    public long getReasonCode() {
        return reasonCode;
    }

}
