/*
 * Renders list items the default way, except that a Locale is shown by its language name with no
 * icon.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.Component;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Locale list cell renderer.
 */
public class LocaleListCellRenderer extends DefaultListCellRenderer {

    /**
     * Gets a list cell renderer component.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Values that are not a Locale keep the default rendering. For a Locale, the language name
        // is shown as rendered in the default locale.
        if (value instanceof Locale) {
            Locale locale = (Locale) value;
            setIcon(null);
            setText(locale.getDisplayLanguage());
        }
        return component;
    }

}
