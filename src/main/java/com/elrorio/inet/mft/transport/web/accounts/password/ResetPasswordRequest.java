/*
 * Carries a challenge and a new password to the registered handlers. fire walks the handlers,
 * requires that one marked the request handled, and rethrows any error a handler recorded.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ResetPasswordRequest extends Event {

    
    private final Challenge challenge;
    private final String newPassword;
    
    
    /**
     * Stays null unless a handler reports a failure through setError.
     */
    private Exception error;

    public static boolean traceEnabled;

    public ResetPasswordRequest(EventContext eventContext, Challenge challenge, String newPassword) {
        super(eventContext);
        Assert.notNull(challenge);
        this.challenge = challenge;
        this.newPassword = newPassword;
    }

    public Challenge getChallenge() {
        return challenge;
    }

    public String getNewPassword() {
        return newPassword;
    }

    
    /**
     * Recording an error also marks the request handled, so assertHandled in fire passes and the
     * error is thrown instead.
     */
    public void setError(Exception error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    public void setHandled() {
        super.setHandled();
    }

    /**
     * Errors surface only after every handler has run and the handled check has passed.
     */
    public void fire() throws Exception {
        iterateHandlers();
        assertHandled();
        if (error != null)
            throw error;
    }

    /**
     * Each registered handler must implement Handler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ResetPasswordRequest.Handler)handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ResetPasswordRequest request);
    }
}
