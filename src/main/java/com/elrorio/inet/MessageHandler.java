package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * <P>This interface is used to deliver messages from the connection.</P>
 *
 */
public interface MessageHandler extends EventHandler {

    /**
     * Called with a message delivered from the connection.
     *
     * @param msg The delivered message.
     */
    public void onMessage(SequencedDataCommand msg);
}
