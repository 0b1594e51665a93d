package com.elrorio.inet;

/**
 * A message of the secure shell connection protocol sent to one channel, which a
 * {@link MessageVisitor2} takes.
 */
public interface ChannelRecipient {

    /**
     * The visitor must not be null.
     */
    void accept(MessageVisitor2 visitor);
}
