/*
 * Callback contract for handlers that receive an IPAccessRuleEvent.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface SecurityEventListener extends EventHandler {
    void onSecurityEvent(IPAccessRuleEvent ev);
}
