package com.elrorio.inet.managedtransfer;

import com.elrorio.inet.mft.common.UriBuilder;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * An command event allowing any UX to be notified of command operations.  Uses {@link
 * com.elrorio.util.event} package.
 */
public class CommandEvent extends Event {

    // ------------------------------------------------------------------------
    // V A R I A B L E S
    // ------------------------------------------------------------------------

    private final String commandName;
    private final String sourcePath;
    private final String targetPath;
    private final String message;

    // ------------------------------------------------------------------------
    // C O N S T R U C T O R S
    // ------------------------------------------------------------------------

    /**
     * Constructs a new CommandEvent with the specified uri builder.
     *
     * @param uriBuilder for command.
     */
    public CommandEvent(UriBuilder uriBuilder) {
        this(uriBuilder.getContext(),
                uriBuilder.getAuthority(),
                uriBuilder.getScheme(),
                uriBuilder.getPath(),
                uriBuilder.getQuery());
    }

    /**
     * Constructs a new CommandEvent with the specified context, command name,
     * paths and message.
     *
     * @param context The management domain context.
     * @param commandName The command name.
     * @param sourcePath The source path
     * @param targetPath The target path
     * @param message Any additional message
     */
    public CommandEvent(EventContext context,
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
     * @return the source path.
     */
    public String getSourcePath() {

        return sourcePath;

    }

    /**
     * Gets the target path.
     *
     * @return the target path.
     */
    public String getTargetPath() {

        return targetPath;

    }

    /**
     * Gets the message.
     *
     * @return the message.
     */
    public String getMessage() {

        return message;

    }

    // ------------------------------------------------------------------------
    // E V E N T - S P E C I F I C
    // ------------------------------------------------------------------------

    /**
     * Signals that the command is handled.
     */
    public void setHandled() {

        super.setHandled();

    }

    /**
     * Dispatches this event to any registered handlers.  Throws a exception
     * if the command is not handled.
     *
     * @throws HandleException if this event was not handled.
     */
    public CommandEvent dispatch() throws HandleException {

        iterateHandlers();

        assertHandled();

        return this;
    }

    /**
     * @see com.elrorio.util.event.Event#accept(com.elrorio.util.event.EventHandler)
     */
    protected void accept(EventHandler handler) {

        ((CommandHandler) handler).commandCompleted(this);

    }

}
