package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

/**
 * Opens the expression being built in a {@link TreePanel} in an {@link ExpressionDialog}, where it
 * is tried out against property values of the trigger's event class.
 */
final class ExpressionViewAction extends ContextAction {
    private static final String nameKey = "ExpressionViewAction.name";
    private static final String descriptionKey = "ExpressionViewAction.description";

    private final TreePanel panel;
    /**
     * Null until setTargetClass is called, and passed to the dialog as it stands.
     */
    private Class targetClass;

    public ExpressionViewAction(EventContext context, TreePanel panel) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void setTargetClass(Class targetClass) {
        this.targetClass = targetClass;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // Builds a new dialog each time, using the panel's current expression.
            ExpressionDialog dialog = new ExpressionDialog(context, targetClass, panel.getExpression());
            dialog.setVisible(true);
            // Disposed as soon as setVisible returns, so the next action builds a fresh dialog.
            dialog.dispose();
        } catch (Throwable t) {
            // Any failure, including building the dialog, is reported as an ErrorEvent instead of
            // leaving the action handler.
            new ErrorEvent(context, t, true).fire();
        }
    }
}
