/*
 * Provides a label styled as a framed description box. Every constructor passes its arguments to
 * the matching `JLabel` constructor and then applies the same styling through `compose`.
 */
package com.elrorio.util.gui.elements;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.border.Border;

public class DescriptionLabel extends JLabel {

    public DescriptionLabel(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
        compose();
    }

    public DescriptionLabel(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
        compose();
    }

    public DescriptionLabel(String text) {
        super(text);
        compose();
    }

    public DescriptionLabel(Icon image, int horizontalAlignment) {
        super(image, horizontalAlignment);
        compose();
    }

    public DescriptionLabel(Icon image) {
        super(image);
        compose();
    }

    public DescriptionLabel() {
        compose();
    }

    /**
     * The etched border is the outer frame, and the empty border adds 5 pixels of padding inside
     * it. `setOpaque(true)` is needed because a `JLabel` is not opaque by default, and without it
     * the white background would not be painted. Subclasses may override this method to change the
     * styling.
     */
    protected void compose() {
        Border etchedBorder = BorderFactory.createEtchedBorder();
        Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        setBorder(BorderFactory.createCompoundBorder(etchedBorder, emptyBorder));
        setBackground(Color.WHITE);
        setOpaque(true);
    }
}
