package com.elrorio.inet.transfer;

import com.elrorio.inet.AbstractSerializer;
import com.elrorio.inet.Message;
import com.elrorio.util.Assert;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the processor of each kind of message received while copying files
 * from the other side.
 */
public final class MessageHandler {

    private final Map processorsByClass = new HashMap();

    public MessageHandler(AbstractSerializer[] processors) {
        Assert.notNull(processors);
        for (int index = 0; index < processors.length; ++index) {
            // Processors are keyed by getType(); a later one with the same type replaces the
            // earlier one.
            processorsByClass.put(processors[index].getType(), processors[index]);
        }
    }

    /**
     * @return the processor of the message, or <code>null</code> if its kind has none
     */
    public AbstractSerializer getProcessor(Message message) {
        // Looked up by exact class, so a subclass message does not match its parent's processor.
        return (AbstractSerializer) processorsByClass.get(message.getClass());
    }
}
