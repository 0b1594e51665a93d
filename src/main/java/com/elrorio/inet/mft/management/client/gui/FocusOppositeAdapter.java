/*
 * When the owner dialog gains focus, the component that just lost focus becomes the target of the
 * dialog's execute action.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusOppositeAdapter extends FocusAdapter {

	private final ActionContextDialog owner;

	FocusOppositeAdapter(ActionContextDialog owner) {
		this.owner = owner;
	}

	public void focusGained(FocusEvent fe) {
		// AWT gives null here when the opposite component is outside this application or there is
		// none.
		Component oppositeComponent = fe.getOppositeComponent();
		ActionContextDialog.getExecuteAction(owner).setTarget(oppositeComponent);
	}
}
