/*
 * A request event answered by handlers. The caller builds it with the id, calls fire, then reads
 * getChallenge, which stays null until some handler calls setChallenge. Because fire returns this,
 * a lookup can be written as new GetChallengeRequest(context, id).fire().getChallenge().
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Looks up the lost-password challenge of an id; the challenge is null if there is none, or it expired.
 */
public class GetChallengeRequest extends Event {

    private final String challengeValue;
    private Challenge challenge;

    public GetChallengeRequest(EventContext context, String challengeValue) {
        super(context);
        this.challengeValue = challengeValue;
    }

    public String getChallengeValue() {
        return challengeValue;
    }

    public Challenge getChallenge() {
        return challenge;
    }

    /**
     * Marks the request handled even when the challenge is null, so a handler can answer with no
     * challenge.
     */
    public void setChallenge(Challenge challenge) {
        this.challenge = challenge;
        setHandled();
    }

    public GetChallengeRequest fire() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(GetChallengeRequest request);
    }
}
