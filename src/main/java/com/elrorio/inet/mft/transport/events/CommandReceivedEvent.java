/*
 * Transport event recording a client command together with its user. The constructor reduces any
 * command object to two strings, so handlers bound through the nested Handler read only getCommand
 * and getParameters.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.HandledEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A file transfer service received a command from a client.
 */
public class CommandReceivedEvent extends AbstractTransportEvent {

    private final String username;
    private final String command;
    private final String parameters;

    public CommandReceivedEvent(EventContext context, String serverIP, int serverPort, String clientIP,
                                int clientPort, String username, Object command) {
        super(context, serverIP, serverPort, clientIP, clientPort);
        this.username = username;
        // A HandledEvent supplies its own name and parameter string. Any other object, such as the
        // Integer 5, becomes command "5" with empty parameters, and a null command becomes the
        // text "null".
        if (command instanceof HandledEvent) {
            this.command = ((HandledEvent) command).getName();
            this.parameters = ((HandledEvent) command).getParametersString();
        } else {
            this.command = String.valueOf(command);
            this.parameters = "";
        }
    }

    public String getUsername() {
        return username;
    }

    public String getCommand() {
        return command;
    }

    public String getParameters() {
        return parameters;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Handles {@link CommandReceivedEvent}s.
     */
    public interface Handler extends EventHandler {
        void handle(CommandReceivedEvent event);
    }
}
