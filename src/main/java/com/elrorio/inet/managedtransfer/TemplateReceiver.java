/*
 * Accepts the whole template set, as TemplateManager.applyTemplates passes it.
 */
package com.elrorio.inet.managedtransfer;

import com.elrorio.inet.vfs.AccountTemplate;

public interface TemplateReceiver {

    void setTemplates(AccountTemplate[] templates);
}
