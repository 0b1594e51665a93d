/*
 * Swing action named by the given key; every activation, from any source, only asks
 * ExpressionDialog to cancel the owning dialog through its static invokeCancel.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ActionBinding extends AbstractAction
{
    // member variables --------------------------------------------------------

    private final ExpressionDialog owner;

    // constructors ------------------------------------------------------------

    ActionBinding(ExpressionDialog owner, String key)
    {
        super(key);
        this.owner = owner;
    }

    // operations --------------------------------------------------------------

    public void actionPerformed(ActionEvent e)
    {
        ExpressionDialog.invokeCancel(owner);
    }
}
