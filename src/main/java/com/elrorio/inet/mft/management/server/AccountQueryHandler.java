/*
 * Handler contract for AccountQueryEvent; an implementation answers by calling the event's
 * setQuotas.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link AccountQueryEvent}.
 */
public interface AccountQueryHandler extends EventHandler {

    void onAccountQuery(AccountQueryEvent event);
}
