/*
 * Hosts a single value editor for a workflow constant, built on demand by ConditionPanel's
 * placeholder factory for a given target class and value class. The panel stays hidden until
 * showEditor installs an editor. getValue, setValue and setEnabled all use that editor, so they
 * must only be called after showEditor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.workflow.ConstantExpression;

import java.awt.FlowLayout;

import javax.swing.JPanel;

public final class ConstantEditorPanel extends JPanel {

    private EditableValue editor;

    public ConstantEditorPanel() {
        super(new FlowLayout(FlowLayout.LEFT));
        setVisible(false);
    }

    public void showEditor(Class targetClass, Class valueClass) {
        // The previous editor is removed so each call leaves exactly one component; revalidate and
        // repaint make the swap visible.
        removeAll();
        editor = ConditionPanel.getPlaceholder().createEditor(targetClass, valueClass);
        add(editor.getComponent());
        revalidate();
        repaint();
        setVisible(true);
    }

    public ConstantExpression getValue() {
        Object value = editor.getValue();

        return new ConstantExpression(value);
    }

    public void setValue(ConstantExpression expression) {
        Object value = expression.getValue();

        editor.setValue(value);
    }

    public void setEnabled(boolean enabled) {
        editor.getComponent().setEnabled(enabled);
        super.setEnabled(enabled);
    }
}
