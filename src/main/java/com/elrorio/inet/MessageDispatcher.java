/*
 * Routes incoming connection messages to an SSH connection handler by double dispatch: each
 * message calls back the visit method for its own type. Keep-alive, binary, open-confirmation and
 * open-failure messages are queued on the handler, while channel opens and global requests are
 * handled at once.
 */
package com.elrorio.inet;

/**
 * Connection message dispatcher
 */
public class MessageDispatcher implements ChannelMessageHandler {

    private final SshConnectionHandler target;

    /**
     * Constructor
     */
    protected MessageDispatcher(SshConnectionHandler connection) {
        target = connection;
    }

    /**
     * Dispatches messages
     */
    public void dispatch(AbstractMessage message)  {
        // Messages that do not implement ChannelMessageVisitor are dropped without any error.
        if(!(message instanceof ChannelMessageVisitor)) return;
        ((ChannelMessageVisitor)message).accept(this);
    }

    /**
     * Handles KeepAliveMessage messages
     */
    public void visitKeepAlive(KeepAliveMessage message) {
        target.enqueue(message);
    }

    /**
     * Handles BinaryPacket messages
     */
    public void visitBinaryPacket(BinaryPacket message) {
        target.enqueue(message);
    }

    /**
     * Handles ChannelOpenPacket messages
     */
    public void visitChannelOpen(ChannelOpenPacket message) {
        target.handleChannelOpen(message);
    }

    /**
     * Handles ChannelOpenConfirmation messages
     */
    public void visitChannelOpenConfirmation(ChannelOpenConfirmation message) {
        target.enqueue(message);
    }

    /**
     * Handles ChannelOpenFailureMessage messages
     */
    public void visitChannelOpenFailure(ChannelOpenFailureMessage message) {
        target.enqueue(message);
    }


    public void dispatchTo(long channel, AbstractMessage message) {
        // Looks up the channel by its id in the target's channel map; an unknown id drops the
        // message silently.
        AbstractSession clientChannel = (AbstractSession)target.channels.get(new Long(channel));

        if (clientChannel != null) {
            clientChannel.enqueue(message);
        }
    }

    public void visitGlobalRequest(GlobalRequest message) {
        target.handleGlobalRequest(message);
    }

}
