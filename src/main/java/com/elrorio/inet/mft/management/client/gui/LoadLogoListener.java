/*
 * Receives the bytes loaded by a LoadDataAction and passes them to HttpConfigurationPanel.setLogo
 * for the panel given at construction.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.LoadDataAction;

class LoadLogoListener implements LoadDataAction.DataHolder
{
  private final HttpConfigurationPanel panel;

  LoadLogoListener(HttpConfigurationPanel panel)
  {
    this.panel = panel;
  }

  public void setData(byte[] data)
  {
    HttpConfigurationPanel.setLogo(panel, data);
  }
}
