/*
 * Callback contract for handlers that receive a VerifyRequest through onSession.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SessionEventHandler6 extends EventHandler {
    void onSession(VerifyRequest verifyRequest);
}
