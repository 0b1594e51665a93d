/*
 * Callback contract for handlers told that IP access rules were updated.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface IPAccessRulesUpdatedListener extends EventHandler {
    void onIPAccessRulesUpdated(IPAccessRulesUpdatedEvent ev);
}
