package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * The extended data received on a channel, such as the error output of a command.
 */
public class RawInput extends InputBuffer {

    private final AbstractSession session;

    public RawInput(AbstractSession session) {
        Assert.notNull(session);
        this.session = session;
    }

    public AbstractSession getSession() {
        return session;
    }

    /**
     * Adds extended data of the given type.
     */
    public void onExtendedData(long type, byte[] data) {
        // The type is ignored, so data of every type go into the same buffer in the order
        // received.
        write(data);
    }
}
