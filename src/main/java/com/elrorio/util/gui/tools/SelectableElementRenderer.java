/*
 * Renders each list entry as a check box whose tick follows the element's own selected state and
 * whose colors follow the list's selection.
 */
package com.elrorio.util.gui.tools;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class SelectableElementRenderer extends JCheckBox implements ListCellRenderer {
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		if(isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
			
			if(StringResource.invertedRendering) {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
		}
		else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}
		
		// Values must be SelectableElement, or the cast throws. The one component is reused for
		// every cell, so each call resets all of its properties.
		SelectableElement element = (SelectableElement)value;
		setSelected(element.isSelected());
		setText(element.getValue().toString());
		
		return this;
	}
}
