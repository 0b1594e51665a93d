/*
 * Label whose inherited font is derived to bold at construction.
 */
package com.elrorio.util.gui.elements;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * A label in bold type.
 */
public class BoldLabel extends JLabel {

    public BoldLabel(String text) {
        super(text);
        setFont(getFont().deriveFont(Font.BOLD));
    }
}
