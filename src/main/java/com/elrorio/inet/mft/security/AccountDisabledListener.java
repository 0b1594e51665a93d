/*
 * Callback contract for handlers told that an account has been disabled.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface AccountDisabledListener extends EventHandler {
    void onAccountDisabled(AccountDisabledEvent ev);
}
