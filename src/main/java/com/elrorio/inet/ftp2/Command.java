/*
 * Abstract event bound to a session. dispatch2 wraps it in a HandledCommand for that session, runs
 * iterateAndAssert and lets any HandleException reach the caller.
 */
package com.elrorio.inet.ftp2;

import com.elrorio.inet.HandledCommand;
import com.elrorio.inet.HandledEvent;
import com.elrorio.inet.Session;
import com.elrorio.util.event.HandleException;

public abstract class Command extends HandledEvent {

    protected Command(final Session session) {
        super(session);
    }

    public void dispatch2() throws HandleException {
        new HandledCommand(getSession(), this).iterateAndAssert();
    }

}
