/*
 * Keeps the panel's file-size spinner enabled only while its fourth option is selected, checking
 * again on every change event.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class EnableOnSelectListener
        implements ChangeListener
{

    private final FileLogServicePanel panel;


    EnableOnSelectListener(FileLogServicePanel p)
    {
        panel = p;
    }

    public void stateChanged(ChangeEvent e)
    {
        FileLogServicePanel.getFileSizeSpinner(panel).setEnabled(FileLogServicePanel.getFourthOption(panel).isSelected());
    }
}
