package com.elrorio.inet.mft.transport;

import com.elrorio.inet.CommandEventHandler2;
import com.elrorio.inet.DataListener;
import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.DispatchEventHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.StatusEvent2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.util.Assert;

/**
 * Turns the logins and logouts on the connections of a file transfer service
 * into the domain's {@link UserLoginEvent}s and {@link UserLogoutEvent}s.
 */
public class UserSessionListener implements CommandEventHandler2, DataListener, DispatchEventHandler {

    public static int counter;

    private final Domain domain;

    public UserSessionListener(Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    /**
     * Called for each new session: binds this listener to that session's login results and
     * dispatch events, so both reach it per session.
     */
    public void handle(SourceEvent event) {
        Session source = event.getSource();
        source.bind(StatusEvent2.class, this);
        source.bind(DispatchEvent.class, this);
    }

    /**
     * A login ended, with success or not; the message is the login name.
     */
    public void onEvent(StatusEvent2 event) {
        Session session = (Session) event.getContext();
        if (event.isEnabled()) {
            // Only a successful login stores the name, keyed by this listener, so a later dispatch
            // event reports a logout only for a logged in user.
            session.setOption(this, event.getMessage());
        }
        // Fired for failed logins too, with the name that was tried and success false.
        new UserLoginEvent(domain, session, event.getMessage(), event.isEnabled()).fire();
    }

    /**
     * The user of the session logged out (or started over).
     */
    public void handleDispatchEvent(DispatchEvent event) {
        Session session = (Session) event.getContext();
        String username = (String) session.getOption(this);
        // No stored name means no successful login, or a logout already reported; nothing fires
        // then.
        if (username != null) {
            // Removed before firing, so a second dispatch event on the same session does not
            // report the same logout again.
            session.removeOption(this);
            new UserLogoutEvent(domain, session, username).fire();
        }
    }
}
