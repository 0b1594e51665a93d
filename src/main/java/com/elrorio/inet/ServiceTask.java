package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;

/**
 * Runs a session: it lets the session's handlers start it, then reads its commands or packets one
 * by one and dispatches each to their handlers until the session is closed.
 */
public class ServiceTask extends AbstractTask {

    private final Session session;

    public ServiceTask(Session session) {
        Assert.notNull(session);
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    public void cancel() {
        // Closing the session also stops the loop at its next check.
        super.cancel();
        session.close();
    }

    protected void execute() throws Exception {
        try {
            // Handlers see the session start before any command is read.
            new ConnectTask(session).dispatch();
            while (!session.isClosed() && !isCanceled()) {
                HandledEvent received = new HandlerEvent(session).fire().getHandler();
                // If the session closed while receiving, the received event is dropped instead of
                // dispatched.
                if (session.isClosed()) {
                    break;
                }
                received.dispatch();
            }
        } finally {
            // The session is closed however the loop ends, an exception included.
            session.close();
        }
    }
}
