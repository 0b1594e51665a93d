package com.elrorio.util.gui.containers;

import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.UITools;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Represents the standard panel.
 */
public class StandardPanel extends JPanel {

    protected int rowIndex;
    public static boolean skipLoop;

    /**
     * Creates a standard panel.
     */
    public StandardPanel() {
        super();
        setLayout(new GridBagLayout());
    }

    /**
     * Returns the row index.
     *
     * @return the result.
     */
    public int getRowIndex() {
        return rowIndex;
    }

    /**
     * Uses the empty border.
     *
     * @return the result.
     * @see com.elrorio.util.gui.tools.UITools#createRecommendedBorder()
     */
    public StandardPanel useEmptyBorder() {
        setBorder(UITools.createRecommendedBorder());
        return this;
    }

    /**
     * Uses the etched border.
     *
     * @return the result.
     * @see com.elrorio.util.gui.tools.UITools#createRecommendedBorder()
     */
    public StandardPanel useEtchedBorder() {
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), UITools.createRecommendedBorder()));
        return this;
    }

    /**
     * Adds the label.
     *
     * @param label the label.
     * @return the result.
     * @see #getLabelConstraints(int,boolean)
     * @see java.awt.Container#add(Component,Object)
     */
    public StandardPanel addLabel(JLabel label) {
        add(label, getLabelConstraints(0, false));
        add(new JLabel(), getLabelConstraints(1, true));
        rowIndex++;
        return this;
    }

    /**
     * Adds the label.
     *
     * @param label  the label.
     * @param button the button.
     * @return the result.
     * @see #getLabelConstraints(int,boolean)
     * @see #getButtonConstraints(int,java.awt.Insets)
     * @see java.awt.Container#add(Component,Object)
     */
    public StandardPanel addLabel(JLabel label, JButton button) {
        add(label, getLabelConstraints(0, false));
        add(button, getButtonConstraints(1, getFieldInsets()));
        add(new JLabel(), getLabelConstraints(2, true));
        rowIndex++;
        return this;
    }

    /**
     * Adds the image panel.
     *
     * @param label  the label.
     * @param panel  the panel.
     * @param button the button.
     * @return the result.
     * @see #getLabelConstraints(int,boolean)
     * @see #getButtonConstraints(int,java.awt.Insets)
     * @see java.awt.Container#add(Component,Object)
     */
    public StandardPanel addImagePanel(JLabel label, JPanel panel, JButton button) {
        add(label, getLabelConstraints(0, false));
        add(panel, getLabelConstraints(1, false));
        add(button, getButtonConstraints(2, getFieldInsets()));
        add(new JLabel(), getLabelConstraints(3, true));
        rowIndex++;
        return this;
    }

    /**
     * Adds the text field.
     *
     * @param label     the label.
     * @param textField the textField.
     * @return the result.
     * @see #getLabelConstraints(int,boolean)
     * @see #getTextFieldConstraints(int,boolean)
     * @see java.awt.Container#add(Component,Object)
     */
    public StandardPanel addTextField(JLabel label, JTextField textField) {
        add(label, getLabelConstraints(0, false));
        add(textField, getTextFieldConstraints(1, true));
        rowIndex++;
        return this;
    }

    /**
     * Adds the text field.
     *
     * @param label     the label.
     * @param textField the textField.
     * @param gridWidth the grid width.
     * @return the result.
     * @see #getLabelConstraints(int,boolean)
     * @see #getTextFieldConstraints(int,int)
     * @see java.awt.Container#add(Component,Object)
     */
    public StandardPanel addTextField(JLabel label, JTextField textField, int gridWidth) {
        add(label, getLabelConstraints(0, false));
        add(textField, getTextFieldConstraints(1, gridWidth));
        rowIndex++;
        return this;
    }

    /**
     * Adds the text field.
     *
     * @param label     the label.
     * @param textField the textField.
     * @param button    the button.
     * @return the result.
     * @see #getLabelConstraints(int,boolean)
     * @see #getTextFieldConstraints(int,boolean)
     * @see #getButtonConstraints(int,java.awt.Insets)
     * @see java.awt.Container#add(Component,Object)
     */
    public StandardPanel addTextField(JLabel label, JTextField textField, JButton button) {
        add(label, getLabelConstraints(0, false));
        add(textField, getTextFieldConstraints(1, true));
        add(button, getButtonConstraints(2, getFieldInsets()));
        rowIndex++;
        return this;
    }

    /**
     * Adds the component.
     *
     * @param label     the label.
     * @param component the component.
     * @return the result.
     * @see #getLabelConstraints(int,boolean)
     * @see #getTextFieldConstraints(int,boolean)
     * @see java.awt.Container#add(Component,Object)
     */
    public StandardPanel addComponent(JLabel label, JComponent component) {
        add(label, getLabelConstraints(0, false));
        add(component, getTextFieldConstraints(1, true));
        rowIndex++;
        return this;
    }

    /**
     * Adds the radio button.
     *
     * @param radioButton the radio button.
     * @return the result.
     * @see #getLabelConstraints(int,boolean)
     * @see java.awt.Container#add(Component,Object)
     */
    public StandardPanel addRadioButton(JRadioButton radioButton) {
        add(radioButton, getLabelConstraints(0, true));
        rowIndex++;
        return this;
    }

    /**
     * Adds the spinner.
     *
     * @param label   the label.
     * @param spinner the spinner.
     * @return the result.
     * @see #getLabelConstraints(int,boolean)
     * @see #getSpinnerConstraints(int,boolean)
     * @see java.awt.Container#add(Component,Object)
     */
    public StandardPanel addSpinner(JLabel label, JSpinner spinner) {
        add(label, getLabelConstraints(0, false));
        add(spinner, getSpinnerConstraints(1, false));
        rowIndex++;
        return this;
    }

    /**
     * Adds the spinner.
     *
     * @param label     the label.
     * @param spinner   the spinner.
     * @param gridWidth the grid width.
     * @return the result.
     * @see #getLabelConstraints(int,boolean)
     * @see #getSpinnerConstraints(int,boolean)
     * @see java.awt.Container#add(Component,Object)
     */
    public StandardPanel addSpinner(JLabel label, JSpinner spinner, int gridWidth) {
        add(label, getLabelConstraints(0, false));
        add(spinner, getSpinnerConstraints(1, false).setGridWidth(gridWidth));
        rowIndex++;
        return this;
    }

    /**
     * Adds the spinner.
     *
     * @param label1  the label1.
     * @param spinner the spinner.
     * @param label2  the label2.
     * @param button  the button.
     * @return the result.
     * @see #getLabelConstraints(int,boolean)
     * @see #getSpinnerConstraints(int,boolean)
     * @see #getButtonConstraints(int,java.awt.Insets)
     * @see java.awt.Container#add(Component,Object)
     */
    public StandardPanel addSpinner(JLabel label1, JSpinner spinner, JLabel label2, JButton button) {
        add(label1, getLabelConstraints(0, false));
        add(spinner, getSpinnerConstraints(1, false));
        add(label2, getLabelConstraints(2, false));
        add(button, getButtonConstraints(3, getFieldInsets()));
        add(new JLabel(), getLabelConstraints(4, true));
        rowIndex++;
        return this;
    }

    /**
     * Adds the spinner.
     *
     * @param label1  the label1.
     * @param spinner the spinner.
     * @param label2  the label2.
     * @param spinner2 the second spinner.
     * @return the result.
     * @see #getLabelConstraints(int,boolean)
     * @see #getSpinnerConstraints(int,boolean)
     * @see java.awt.Container#add(Component,Object)
     */
    public StandardPanel addSpinner(JLabel label1, JSpinner spinner, JLabel label2, JSpinner spinner2) {
        add(label1, getLabelConstraints(0, false));
        add(spinner, getSpinnerConstraints(1, false));
        add(label2, getLabelConstraints(2, false));
        add(spinner2, getSpinnerConstraints(3, false));
        add(new JLabel(), getLabelConstraints(4, true));
        rowIndex++;
        return this;
    }

    /**
     * Adds the text area.
     *
     * @param label    the label.
     * @param textArea the text area.
     * @return the result.
     * @see javax.swing.JScrollPane#JScrollPane(Component,int,int)
     * @see #getTextFieldConstraints(int,boolean)
     * @see java.awt.Container#add(Component,Object)
     */
    public StandardPanel addTextArea(JLabel label, JTextArea textArea) {
        add(label, new GBC().setGridX(0).setGridY(rowIndex).setAnchor(GridBagConstraints.NORTHWEST).setInsets(getLabelInsets(0)).setFill(GridBagConstraints.NONE));
        add(new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS), getTextFieldConstraints(1, true));
        rowIndex++;
        return this;
    }

    /**
     * Adds the text area.
     *
     * @param label    the label.
     * @param textArea the text area.
     * @param gridWidth the grid width.
     * @return the result.
     * @see javax.swing.JScrollPane#JScrollPane(Component,int,int)
     * @see #getTextFieldConstraints(int,int)
     * @see java.awt.Container#add(Component,Object)
     */
    public StandardPanel addTextArea(JLabel label, JTextArea textArea, int gridWidth) {
        add(label, new GBC().setGridX(0).setGridY(rowIndex).setAnchor(GridBagConstraints.NORTHWEST).setInsets(getLabelInsets(0)).setFill(GridBagConstraints.NONE));
        add(new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS), getTextFieldConstraints(1, gridWidth));
        rowIndex++;
        return this;
    }

    /**
     * Adds the list.
     *
     * @param label the label.
     * @param list  the list.
     * @return the result.
     * @see javax.swing.JScrollPane#JScrollPane(Component,int,int)
     * @see #getTextFieldConstraints(int,boolean)
     * @see java.awt.Container#add(Component,Object)
     */
    public StandardPanel addList(JLabel label, JList list) {
        add(label, new GBC().setGridX(0).setGridY(rowIndex).setAnchor(GridBagConstraints.NORTHWEST).setInsets(getLabelInsets(0)).setFill(GridBagConstraints.NONE));
        add(new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS), getTextFieldConstraints(1, true));
        rowIndex++;
        return this;
    }

    /**
     * Adds the list.
     *
     * @param label  the label.
     * @param list   the list.
     * @param gridWidth the grid width.
     * @return the result.
     * @see javax.swing.JScrollPane#JScrollPane(Component,int,int)
     * @see #getTextFieldConstraints(int,int)
     * @see java.awt.Container#add(Component,Object)
     */
    public StandardPanel addList(JLabel label, JList list, int gridWidth) {
        add(label, new GBC().setGridX(0).setGridY(rowIndex).setAnchor(GridBagConstraints.NORTHWEST).setInsets(getLabelInsets(0)).setFill(GridBagConstraints.NONE));
        add(new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS), getTextFieldConstraints(1, gridWidth));
        rowIndex++;
        return this;
    }

    /**
     * Adds the combo box.
     *
     * @param label    the label.
     * @param comboBox the combo box.
     * @return the result.
     * @see #getLabelConstraints(int,boolean)
     * @see #getComboBoxConstraints(int,boolean)
     * @see java.awt.Container#add(Component,Object)
     */
    public StandardPanel addComboBox(JLabel label, JComboBox comboBox) {
        add(label, getLabelConstraints(0, false));
        add(comboBox, getComboBoxConstraints(1, true));
        rowIndex++;
        return this;
    }

    /**
     * Adds the combo box.
     *
     * @param label1   the label1.
     * @param comboBox the combo box.
     * @param button   the button;
     * @return the result.
     * @see #getLabelConstraints(int,boolean)
     * @see #getComboBoxConstraints(int,boolean)
     * @see #getButtonConstraints(int,java.awt.Insets)
     * @see java.awt.Container#add(Component,Object)
     */
    public StandardPanel addComboBox(JLabel label1, JComboBox comboBox, JButton button) {
        add(label1, getLabelConstraints(0, false));
        add(comboBox, getComboBoxConstraints(1, false));
        add(button, getButtonConstraints(2, getFieldInsets()));
        add(new JLabel(), getLabelConstraints(3, true));
        rowIndex++;
        return this;
    }

    /**
     * Adds the combo box.
     *
     * @param label1   the label1.
     * @param comboBox the combo box.
     * @param button   the button;
     * @param button2   the button;
     * @return the result.
     * @see #getLabelConstraints(int,boolean)
     * @see #getComboBoxConstraints(int,boolean)
     * @see #getButtonConstraints(int,java.awt.Insets)
     * @see java.awt.Container#add(Component,Object)
     */
    public StandardPanel addComboBox(JLabel label1, JComboBox comboBox, JButton button, JButton button2) {
        add(label1, getLabelConstraints(0, false));
        add(comboBox, getComboBoxConstraints(1, false));
        add(button, getButtonConstraints(2, getFieldInsets()));
        add(button2, getButtonConstraints(3, getFieldInsets()));
        add(new JLabel(), getLabelConstraints(4, true));
        rowIndex++;
        return this;
    }

    /**
     * Adds the check box.
     *
     * @param checkBox the check box.
     * @return the result.
     * @see #addCheckBox(JCheckBox,boolean)
     */
    public StandardPanel addCheckBox(JCheckBox checkBox) {
        return addCheckBox(checkBox, true);
    }

    /**
     * Adds the check box.
     *
     * @param checkBox1 the check box.
     * @param checkBox2 the check box.
     * @return the result.
     * @see #getCheckBoxConstraints(int,boolean)
     */
    public StandardPanel addCheckBox(JCheckBox checkBox1, JCheckBox checkBox2) {
        add(checkBox1, getCheckBoxConstraints(0, false));
        add(checkBox2, getCheckBoxConstraints(1, false));
        rowIndex++;
        return this;
    }

    /**
     * Adds the check box.
     *
     * @param checkBox the check box.
     * @param grow     the grow.
     * @return the result.
     * @see #getCheckBoxConstraints(int,boolean)
     * @see java.awt.Container#add(Component,Object)
     */
    public StandardPanel addCheckBox(JCheckBox checkBox, boolean grow) {
        add(checkBox, getCheckBoxConstraints(0, grow));
        rowIndex++;
        return this;
    }

    /**
     * Adds the check box.
     *
     * @param checkBox  the check box.
     * @param textField the textField.
     * @return the result.
     * @see #getCheckBoxConstraints(int,boolean)
     * @see #getTextFieldConstraints(int,boolean)
     * @see java.awt.Container#add(Component,Object)
     */
    public StandardPanel addCheckBox(JCheckBox checkBox, JTextField textField) {
        add(checkBox, getCheckBoxConstraints(0, false));
        add(textField, getTextFieldConstraints(1, true));
        rowIndex++;
        return this;
    }

    /**
     * Adds the check box.
     *
     * @param checkBox the check box.
     * @param spinner  the spinner.
     * @param grow     the grow.
     * @return the result.
     * @see #getCheckBoxConstraints(int,boolean)
     * @see java.awt.Container#add(Component,Object)
     */
    public StandardPanel addCheckBox(JCheckBox checkBox, JSpinner spinner, boolean grow) {
        add(checkBox, getCheckBoxConstraints(0, false));
        add(spinner, getSpinnerConstraints(1, grow));
        rowIndex++;
        return this;
    }

    /**
     * Adds the check box.
     *
     * @param checkBox the check box.
     * @param spinner  the spinner.
     * @return the result.
     * @see #addCheckBox(JCheckBox,JSpinner,boolean)
     */
    public StandardPanel addCheckBox(JCheckBox checkBox, JSpinner spinner) {
        return addCheckBox(checkBox, spinner, false);
    }

    /**
     * Adds the check box.
     *
     * @param checkBox  the check box.
     * @param textField the textField.
     * @param label     the label.
     * @param spinner   the spinner.
     * @return the result.
     * @see #getCheckBoxConstraints(int,boolean)
     * @see #getLabelConstraints(int,boolean)
     * @see #getTextFieldConstraints(int,boolean)
     * @see #getSpinnerConstraints(int,boolean)
     * @see java.awt.Container#add(Component,Object)
     */
    public StandardPanel addCheckBox(JCheckBox checkBox, JTextField textField, JLabel label, JSpinner spinner) {
        add(checkBox, getCheckBoxConstraints(0, false));
        add(textField, getTextFieldConstraints(1, false));
        add(label, getLabelConstraints(2, false));
        add(spinner, getSpinnerConstraints(3, false));
        rowIndex++;
        return this;
    }

    /**
     * Adds the check box.
     *
     * @param checkBox1 the check box.
     * @param spinner1  the spinner.
     * @param label1    the label1.
     * @param spinner2  the spinner.
     * @param label2    the label2.
     * @return the result.
     * @see #getCheckBoxConstraints(int,boolean)
     * @see #getLabelConstraints(int,boolean)
     * @see #getSpinnerConstraints(int,boolean)
     * @see java.awt.Container#add(Component,Object)
     */
    public StandardPanel addCheckBox(JCheckBox checkBox1, JSpinner spinner1, JLabel label1, JSpinner spinner2, JLabel label2) {
        add(checkBox1, getCheckBoxConstraints(0, false));
        add(spinner1, getSpinnerConstraints(1, true));
        add(label1, getLabelConstraints(2, false));
        add(spinner2, getSpinnerConstraints(3, true));
        add(label2, getLabelConstraints(4, true));
        rowIndex++;
        return this;
    }

    /**
     * Adds the check box.
     *
     * @param checkBox  the check box.
     * @param textField the textField.
     * @param button    the button.
     * @return the result.
     * @see #getCheckBoxConstraints(int,boolean)
     * @see #getTextFieldConstraints(int,boolean)
     * @see #getButtonConstraints(int,java.awt.Insets)
     * @see java.awt.Container#add(Component,Object)
     */
    public StandardPanel addCheckBox(JCheckBox checkBox, JTextField textField, JButton button) {
        add(checkBox, getCheckBoxConstraints(0, false));
        add(textField, getTextFieldConstraints(1, false));
        add(button, getButtonConstraints(2, getFieldInsets()));
        rowIndex++;
        return this;
    }

    /**
     * Adds the combo box.
     *
     * @param checkBox the check box.
     * @param comboBox the combo box.
     * @return the result.
     * @see #getCheckBoxConstraints(int,boolean)
     * @see #getComboBoxConstraints(int,boolean)
     * @see java.awt.Container#add(Component,Object)
     */
    public StandardPanel addComboBox(JCheckBox checkBox, JComboBox comboBox) {
        add(checkBox, getCheckBoxConstraints(0, false));
        add(comboBox, getComboBoxConstraints(1, true));
        rowIndex++;
        return this;
    }

    /**
     * Adds the buttons.
     *
     * @param buttons the buttons.
     * @return the result.
     * @see #getButtonConstraints(int,java.awt.Insets)
     * @see java.awt.Container#add(Component,Object)
     */
    public StandardPanel addButtons(JButton[] buttons) {
        boolean breakLoops = ContextPanel.breakLoops;
        int x;
        Insets insets = new Insets(rowIndex == 0 ? 0 : 5, 5, 0, 0);
        for (x = 0; x < buttons.length; ++x){
            add(buttons[x], getButtonConstraints(x, insets));
        if (breakLoops) break;
        }
        rowIndex++;
        return this;
    }

    /**
     * Adds the component.
     *
     * @param component   the component.
     * @param constraints the constraints.
     * @return the result.
     * @see java.awt.Container#add(Component,Object)
     */
    public StandardPanel addComponent(JComponent component, GridBagConstraints constraints) {
        add(component, constraints);
        rowIndex++;
        return this;
    }

    /**
     * Finishes what's been added.
     *
     * @return the result.
     * @see java.awt.Container#add(Component,Object)
     */
    public StandardPanel finish() {
        add(new JLabel(), new GBC().setGridX(0).setGridY(99).setInsets(12, 0, 0, 0).setWeightY(1.0).setFill(GridBagConstraints.VERTICAL));
        return this;
    }

    private GBC getLabelConstraints(int column, boolean horizontalStretching) {
        return new GBC().setGridX(column).setGridY(rowIndex).setAnchor(GridBagConstraints.WEST).setInsets(getLabelInsets(column)).setFill(horizontalStretching ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE).setWeightX(horizontalStretching ? 1.0 : 0.0);
    }

    private GBC getTextFieldConstraints(int column, boolean growHorisontally) {
        return new GBC().setGridX(column).setGridY(rowIndex).setAnchor(GridBagConstraints.WEST).setInsets(getFieldInsets()).setFill(GridBagConstraints.HORIZONTAL).setWeightX(growHorisontally ? 1.0 : 0.0);
    }
    private GBC getTextFieldConstraints(int column, int gridWidth) {
        return new GBC().setGridX(column).setGridY(rowIndex).setGridWidth(gridWidth).setAnchor(GridBagConstraints.WEST).setInsets(getFieldInsets()).setFill(GridBagConstraints.HORIZONTAL).setWeightX(1.0);
    }

    private GBC getSpinnerConstraints(int column, boolean growHorisontally) {
        return new GBC().setGridX(column).setGridY(rowIndex).setAnchor(GridBagConstraints.WEST).setInsets(getFieldInsets()).setFill(growHorisontally ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE);
    }

    private GBC getButtonConstraints(int column, Insets insets) {
        return new GBC().setGridX(column).setGridY(rowIndex).setAnchor(GridBagConstraints.WEST).setInsets(insets).setFill(GridBagConstraints.NONE);
    }

    private GBC getComboBoxConstraints(int column, boolean horizontalStretching) {
        return new GBC().setGridX(column).setGridY(rowIndex).setAnchor(GridBagConstraints.WEST).setInsets(getFieldInsets()).setFill(GridBagConstraints.NONE).setWeightX(horizontalStretching ? 1.0 : 0.0);
    }

    private GBC getCheckBoxConstraints(int column, boolean horizontalStretching) {
        return new GBC().setGridX(column).setGridY(rowIndex).setGridWidth(horizontalStretching ? 2 : 1).setAnchor(GridBagConstraints.WEST).setInsets(getCheckBoxInsets(column)).setFill(GridBagConstraints.HORIZONTAL).setWeightX(1.0);
    }

    private Insets getLabelInsets(int column) {
        return new Insets(getTopInset(), column == 0 ? 0 : 10, 0, 0);
    }

    private Insets getCheckBoxInsets(int column) {
        return new Insets(getTopInset(), column == 0 ? -5 : 5, 0, 0);
    }

    private Insets getFieldInsets() {
        return new Insets(getTopInset(), 10, 0, 0);
    }

    private int getTopInset() {
        return rowIndex == 0 ? 0 : 12;
    }
}
