/*
 * Adapts the loaded-data callback to a WebDavConfigurationPanel by handing each loaded byte array
 * to that panel's static applyLogo, together with the panel it was created for.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.LoadDataAction;

class DataHolderAdapter implements LoadDataAction.DataHolder {
	private final WebDavConfigurationPanel owner;

	DataHolderAdapter(WebDavConfigurationPanel owner) {
		this.owner = owner;
	}

	public void setData(byte[] logo) {
		WebDavConfigurationPanel.applyLogo(owner, logo);
	}
}
