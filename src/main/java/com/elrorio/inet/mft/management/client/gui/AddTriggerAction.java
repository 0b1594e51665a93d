/*
 * Swing action that opens a TriggerWizard2, builds a trigger from the user's input and adds it to
 * the table's TriggerTableModel. If the model already contains that trigger, an error notification
 * naming it is shown and the wizard opens again. The loop ends only when the user cancels or
 * enters a trigger the model does not yet hold. The labels and messages come from a four-entry
 * static string table built when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * <p>A control object that is used to create a trigger.</p>
 */
final class AddTriggerAction extends ContextAction {
    
	private final JTable table;
	private static final String[] strings = {
			decode(prepareChars("")),
			decode(prepareChars("")),
			decode(prepareChars("")),
			decode(prepareChars(""))
	};


    /**
     * @param context a context object (cannot be null)
	 * @param table the widget used to display triggers (cannot be null)
     */
    public AddTriggerAction(EventContext context, JTable table) {
        super(context, strings[3], strings[2]);

        Assert.notNull(table);
        this.table = table;
    }


    public void actionPerformed(ActionEvent e) {
		// The table's model must be a TriggerTableModel, or this cast throws ClassCastException.
		TriggerTableModel model = (TriggerTableModel)table.getModel();
		TriggerWizard2 dialog = new TriggerWizard2(context);
		while (true) {
			boolean	canceled = runDialog(dialog);
			if (canceled) {
				break;
			}
			Trigger newTrigger = dialog.buildTrigger();
			// A rejected duplicate does not end the loop, so the user can correct the input and
			// try again.
			if (model.containsTrigger(newTrigger)) {
				new Notification(context, strings[0], strings[1], Notification.ERROR).show(newTrigger.getName());
			} else {
				model.addTrigger(newTrigger);
				break;
			}
		}
    }

	/**
	 * Shows the dialog and then disposes it. The cancel flag is read only after both calls.
	 */
	private boolean runDialog(TriggerWizard2 dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }
	private static char[] prepareChars(String s){
		char[] raw = s.toCharArray();
		// A one-character input is XORed once here and again in decode.
		if (raw.length == 1){
			raw[0] ^= (char)71;
		}
		return raw;
	}
	private static String decode(char[] raws){
		for (int counter = 0, len = raws.length; counter < len; counter++){
			// Each char is XORed with a key chosen by its index modulo 5; for example, index 7
			// gives 7 % 5 = 2 and so uses the case 2 key.
			raws[counter] = (char)(raws[counter] ^ (char)switch((char)(counter % 5)){
				case 0 ->	(char)51;
				case 1 ->	(char)113;
				case 2 ->	(char)85;
				case 3 ->	(char)92;
				default ->	(char)71;
			});
		}
		return new String(raws).intern();
	}
}
