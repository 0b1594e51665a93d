/*
 * Swing action labelled with the given caption; when triggered, it calls onOKAction on its
 * ExpressionDialog.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OkAction extends AbstractAction {

    private final ExpressionDialog owner;

    OkAction(ExpressionDialog expressionDialog, String okCaption) {
        super(okCaption);
        owner = expressionDialog;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        owner.onOKAction();
    }
}
