/*
 * Subclass of GridBagConstraints whose setters each return the same object, so one expression can
 * configure a cell. Fields a setter does not touch keep GridBagConstraints' defaults.
 */
package com.elrorio.util.gui.tools;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Grid bag constraints with chained setters.
 */
public class GBC extends GridBagConstraints {

    public GBC setGridX(int gridx) {
        this.gridx = gridx;
        return this;
    }

    public GBC setGridY(int gridy) {
        this.gridy = gridy;
        return this;
    }

    public GBC setGridWidth(int gridwidth) {
        this.gridwidth = gridwidth;
        return this;
    }

    public GBC setAnchor(int anchor) {
        this.anchor = anchor;
        return this;
    }

    public GBC setFill(int fill) {
        this.fill = fill;
        return this;
    }

    /**
     * Stores the given Insets object itself, so later changes to it also show in these
     * constraints.
     */
    public GBC setInsets(Insets insets) {
        this.insets = insets;
        return this;
    }

    /**
     * Builds a new Insets on each call, so separate constraints share none.
     */
    public GBC setInsets(int top, int left, int bottom, int right) {
        return setInsets(new Insets(top, left, bottom, right));
    }

    public GBC setWeightX(double weightx) {
        this.weightx = weightx;
        return this;
    }

    public GBC setWeightY(double weighty) {
        this.weighty = weighty;
        return this;
    }
}
