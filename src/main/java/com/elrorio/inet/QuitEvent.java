/*
 * Command that ends the session, named QUIT and carrying no parameters; accept hands it to a
 * QuitEventHandler through handleQuit.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

/**
 * Command that ends the session.
 */
public class QuitEvent extends Command {

    public QuitEvent(Session session) {
        super(session);
    }

    public String getName() {
        return "QUIT";
    }

    public String getParametersString() {
        // Empty, since QUIT takes no argument.
        return "";
    }

    protected void accept(EventHandler handler) {
        ((QuitEventHandler) handler).handleQuit(this);
    }
}
