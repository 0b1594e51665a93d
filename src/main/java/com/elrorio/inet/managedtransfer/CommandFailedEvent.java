package com.elrorio.inet.managedtransfer;

import com.elrorio.inet.mft.common.UriBuilder;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * An event representing failure of a command, using the
 * {@link com.elrorio.util.event} package.
 */
public class CommandFailedEvent extends Event {

    // ------------------------------------------------------------------------
    // V A R I A B L E S
    // ------------------------------------------------------------------------

    private final String commandName;
    private final String sourcePath;
    private final String targetPath;
    private final String message;
    private Throwable failure;

    // ------------------------------------------------------------------------
    // C O N S T R U C T O R S
    // ------------------------------------------------------------------------

    /**
     * Constructs a new command failure event.
     *
     * @param uriBuilder for command.
     */
    public CommandFailedEvent(UriBuilder uriBuilder) {
        this(uriBuilder.getContext(),
                uriBuilder.getAuthority(),
                uriBuilder.getScheme(),
                uriBuilder.getPath(),
                uriBuilder.getQuery());
    }

    /**
     * Constructs a new command failure event with the specified context,
     * command name, source path, target path, and message.
     *
     * @param context The management domain context.
     * @param commandName The command name.
     * @param sourcePath The source path.
     * @param targetPath The target path.
     * @param message Any other message pertaining to the operation failure.
     */
    public CommandFailedEvent(EventContext context,
            String commandName,
            String sourcePath,
            String targetPath,
            String message) {
        super(context);
        Assert.notNull(commandName);
        this.commandName = commandName;
        Assert.isValidString(sourcePath);
        this.sourcePath = sourcePath;
        Assert.notNull(targetPath);
        this.targetPath = targetPath;
        Assert.notNull(message);
        this.message = message;
    }

    // ------------------------------------------------------------------------
    // A C C E S S O R S
    // ------------------------------------------------------------------------

    /**
     * Gets the command name.
     *
     * @return the command name.
     */
    public String getCommandName() {

        return commandName;

    }

    /**
     * Gets the source path.
     *
     * @return The source path.
     */
    public String getSourcePath() {

        return sourcePath;

    }

    /**
     * Gets the target path.
     *
     * @return The target path.
     */
    public String getTargetPath() {

        return targetPath;

    }

    /**
     * Gets the message.
     *
     * @return The message.
     */
    public String getMessage() {

        return message;

    }

    /**
     * Gets the failure which causes this event.
     *
     * @return The failure which causes this event.
     */
    public Throwable getFailure() {

        return failure;

    }

    // ------------------------------------------------------------------------
    // E V E N T - S P E C I F I C
    // ------------------------------------------------------------------------

    /**
     * Signals that a failure has occurred. Any failure mechanism can be used to signal
     * operation failure.
     *
     * @param failure The failure.
     */
    public void setFailure(Throwable failure) {


        Assert.notNull(failure);
        this.failure = failure;
        setHandled();

    }

    /**
     * Marks this event as handled.
     */
    public void setHandled() {

        super.setHandled();

    }

    /**
     * Dispatches this event to any registered handlers.  Throws a failure
     * exception thrown within the event if the failure handled.
     *
     * @throws Throwable Failure results.
     */
    public CommandFailedEvent dispatch() throws Throwable {

        iterateHandlers();

        assertHandled();
        if (failure != null) {
            throw failure;
        }

        return this;
    }

    /**
     * @see com.elrorio.util.event.Event#accept(com.elrorio.util.event.EventHandler)
     */
    protected void accept(EventHandler handler) {

        ((CommandFailedHandler) handler).commandFailed(this);

    }

}
