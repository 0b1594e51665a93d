/*
 * Provides a list of values that can each be marked selected or unselected. It is backed by a
 * `SelectableListModel` and drawn by a `SelectableElementRenderer`. The accessors delegate to the
 * model.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.gui.tools.SelectableElementRenderer;

import javax.swing.JList;

public class SelectableList extends JList {

    /**
     * `selected` is the initial state passed to the model for the elements it wraps.
     */
    public SelectableList(Object[] elements, boolean selected) {
        super(new SelectableListModel(elements, selected));
        setCellRenderer(new SelectableElementRenderer());
    }

    /**
     * The accessors cast the model, so replacing it through `setModel` with any other type makes
     * them fail.
     */
    public Object[] getSelected() {
        return ((SelectableListModel)getModel()).getSelected();
    }

    public void setSelected(Object[] elements) {
        ((SelectableListModel)getModel()).setSelected(elements);
    }

    public Object[] getUnselected() {
        return ((SelectableListModel)getModel()).getUnselected();
    }

    public void setUnselected(Object[] elements) {
        ((SelectableListModel)getModel()).setUnselected(elements);
    }    
}
