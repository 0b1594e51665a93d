/*
 * The handler contract for events that replace the whole access rule list.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface QuotaReportHandler extends EventHandler {

    void replaceRules(AccessRulesEvent event);
}
