/*
 * Supplies the templates TemplateManager loads into its map when constructed.
 */
package com.elrorio.inet.managedtransfer;

import com.elrorio.inet.vfs.AccountTemplate;

public interface TemplateSource {

    AccountTemplate[] getTemplates();
}
