/*
 * Couples a value with the Swing component that shows or edits it.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.JComponent;

public interface EditableValue {

    Object getValue();

    void setValue(Object value);

    JComponent getComponent();
    
}
