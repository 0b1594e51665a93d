/*
 * Keeps a template table's edit and delete actions in step with its selection. Edit is enabled
 * whenever a row is selected. Delete also requires that the selected template's name not match a
 * fixed name, ignoring case.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.gui.tools.TableSorter;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TemplateSelectionListener implements ListSelectionListener {

	private final ObjectTablePanel owner;

	private static final String ignoredName = decode(toChars(""));

	TemplateSelectionListener(ObjectTablePanel owner) {
		this.owner = owner;
	}

	public void valueChanged(ListSelectionEvent e) {
		int selectedRow = ObjectTablePanel.getTable(owner).getSelectedRow();
		boolean rowSelected = selectedRow != -1;
		ObjectTablePanel.getEditAction(owner).setEnabled(rowSelected);

		TableSorter rowSorter = (TableSorter) ObjectTablePanel.getTable(owner).getModel();
		// The table's model is a sorter, so the view row must be converted to the underlying model
		// index before the template lookup.
		selectedRow = rowSorter.modelIndex(selectedRow);
		AccountTemplate template = ObjectTablePanel.getModel(owner).getTemplate(selectedRow);
		// Comparison ignores case, so a template whose name differs from the fixed name only in
		// letter case can't be deleted either.
		ObjectTablePanel.getDeleteAction(owner).setEnabled(rowSelected && !template.getName().equalsIgnoreCase(ignoredName));
	}

	// Decodes the obfuscated string constants.
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x43;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		// Each character is XORed with one of five keys chosen by its position modulo 5, and the
		// result is interned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 117;
					break;
				case 1:
					key = 53;
					break;
				case 2:
					key = 22;
					break;
				case 3:
					key = 106;
					break;
				default:
					key = 67;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
