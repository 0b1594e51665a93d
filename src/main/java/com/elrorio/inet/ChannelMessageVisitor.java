package com.elrorio.inet;

/**
 * A message of the secure shell connection protocol that a {@link ChannelMessageHandler} takes: it
 * calls the handler's method for its kind.
 */
public interface ChannelMessageVisitor {

    /**
     * The handler must not be null.
     */
    void accept(ChannelMessageHandler handler);
}
