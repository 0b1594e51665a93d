package com.elrorio.inet;

/**
 * Takes the transport messages that a connection handles itself before passing the others on:
 * disconnects, ignored and debugging messages, and messages of unknown types.
 */
public interface MessageVisitor {

    /**
     * @return whether the message was taken and is not passed on
     */
    boolean visit(ReasonMessage message);

    /**
     * Same contract as the ReasonMessage overload: true keeps the message from being passed on.
     */
    boolean visit(DataPacket2 message);

    boolean visit(LanguageMessage message);

    boolean visit(DataPacket message);
}
