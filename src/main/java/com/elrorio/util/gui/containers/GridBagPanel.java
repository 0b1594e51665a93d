/*
 * A GridBagLayout form builder that places components row by row. Each addLine call fills one row
 * from column 0 rightward and then advances a row counter. Constraints use the current anchor,
 * fill and weight settings, so changing these affects only lines added later. A blank label on row
 * 99 absorbs all extra vertical space and pushes the lines to the top.
 */
package com.elrorio.util.gui.containers;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class GridBagPanel extends JPanel {

    /**
     * Index of the next line; grows by one with each addLine call.
     */
    private int row = 0;
    private boolean useFill = true;
    private boolean useWeight = true;
    private int anchor = GridBagConstraints.WEST;

    public GridBagPanel() {
        setLayout(new GridBagLayout());
        addVerticalFill();
    }

    /**
     * The filler sits below the lines only while fewer than 99 lines have been added. The 12-pixel
     * top inset spaces it from the last line.
     */
    private void addVerticalFill() {
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 99;
        c.insets = new Insets(12, 0, 0, 0);
        c.weighty = 1;
        c.fill = GridBagConstraints.VERTICAL;

        JLabel fillLabel = new JLabel();
        add(fillLabel, c);
    }

    public void setUseFill(boolean useFill) {
        this.useFill = useFill;
    }

    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    /**
     * Returns the anchor of the currently added lines.
     *
     * @return the anchor.
     */
    public int getAnchor() {
        return anchor;
    }

    /**
     * Sets the anchor to the added lines.
     *
     * @param anchor the anchor to set.
     */
    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public void addLine(JComponent container) {
        addLine(new JComponent[]{container});
    }

    public void addLine(JComponent container1, JComponent container2) {
        addLine(new JComponent[]{container1, container2});
    }

    /**
     * The second component spans width columns; for example, width 2 covers columns 1 and 2.
     */
    public void addLine(JComponent container1, JComponent container2, int width) {
        add(container1, getConstraints(0, container1));

        GridBagConstraints c = getConstraints(1, container2);
        c.gridwidth = width;
        add(container2, c);

        row++;
    }


    public void addLine(JComponent container1, JComponent container2, JComponent container3) {
        addLine(new JComponent[]{container1, container2, container3});
    }

    public void addLine(JComponent container1, JComponent container2, JComponent container3, JComponent container4) {
        addLine(new JComponent[]{container1, container2, container3, container4});
    }

    /**
     * Component i goes in column i. With singleIteration set, only the first one is placed, but
     * the row still advances.
     */
    public void addLine(JComponent[] components) {
        boolean singleIteration = ContextPanel.singleIteration;
        for (int i=0; i<components.length; i++) {
            JComponent component = components[i];
            add(component, getConstraints(i, component));
            if (singleIteration)
                break;
        }

        row++;
    }

    private GridBagConstraints getConstraints(int col, JComponent component) {
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = col;
        c.gridy = row;
        c.insets = createInsets(col);
        c.weightx = getWeightX(col);
        c.anchor = anchor;
        c.fill = getFill(component);

        return c;
    }

    /**
     * Gives a 12-pixel gap above every row but the first and left of every column but the first;
     * for example, row 2 at column 0 gives Insets(12, 0, 0, 0).
     */
    protected Insets createInsets(int col) {
        return new Insets(row > 0 ? 12 : 0, col > 0 ? 12 : 0, 0, 0);
    }

    /**
     * When weights are on, only column 1 stretches, so in a label-and-field line the field takes
     * the spare width.
     */
    protected double getWeightX(int col) {
        return useWeight && col == 1 ? 1 : 0;
    }

    /**
     * Only text fields, text areas and scroll panes stretch horizontally, and only when useFill is
     * true; other components keep their preferred size.
     */
    protected int getFill(JComponent component) {
        boolean canFill = component instanceof JTextField || 
        				  component instanceof JTextArea ||
        				  component instanceof JScrollPane;

        return useFill && canFill ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
    }
}
