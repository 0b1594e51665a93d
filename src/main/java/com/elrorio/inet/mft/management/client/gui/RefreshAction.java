/*
 * Swing action that, when fired, calls writeServiceToPanel on its DomainServicePanel. Its name and
 * description come from a two-entry static string table built when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

/**
 * <p>A control object that is used to refresh the settings of the DomainServicePanel component.
 * </p>
 */
class RefreshAction extends ContextAction {
    private final DomainServicePanel controller;
	/**
	 * As a static field, the table is built before any constructor runs.
	 */
	private static final String[] strings = {
			decode(prepareChars("")),
			decode(prepareChars(""))
	};

    public RefreshAction(EventContext context, DomainServicePanel controller) {
        // Entry 1 goes first and entry 0 second among the arguments to ContextAction.
        super(context, strings[1], strings[0]);

        // A null controller is rejected here, so actionPerformed never dereferences null.
        Assert.notNull(controller);
        this.controller = controller;
    }

    public void actionPerformed(ActionEvent e) {
        controller.writeServiceToPanel();
    }
	private static char[] prepareChars(String s){
		char[] raw = s.toCharArray();
		if (raw.length == 1){
			raw[0] ^= (char)45;
		}
		return raw;
	}
	private static String decode(char[] raws){
		for (int counter = 0, len = raws.length; counter < len; counter++){
			// The key cycles every five characters; for example, index 5 gives 5 % 5 = 0 and uses
			// the case 0 key again.
			raws[counter] = (char)(raws[counter] ^ (char)switch((char)(counter % 5)){
				case 0 ->	(char)111;
				case 1 ->	(char)22;
				case 2 ->	(char)84;
				case 3 ->	(char)105;
				default ->	(char)45;
			});
		}
		return new String(raws).intern();
	}
}
