/*
 * Callback contract for handlers that supply rules through an IPAccessRulesEvent.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface AccountEventListener extends EventHandler {
    void provideRules(IPAccessRulesEvent event);
}
