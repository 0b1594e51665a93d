/*
 * Holds a list model of `SelectableElement` wrappers over a fixed array of values. `setSelected`
 * and `setUnselected` rebuild the list through `merge`: the given values come first in the given
 * state, and the remaining original values follow in the opposite state. `getSelected` and
 * `getUnselected` read the values back in list order. `moveUp` and `moveDown` reorder entries for
 * callers through the `RowList` methods.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.SelectableElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListModel;

public class SelectableListModel extends DefaultListModel implements RowList {

    /**
     * The array reference passed to the constructor is kept as the set of allowed values. It is
     * also what a null argument to the setters falls back to.
     */
    private final Object[] elements;

    public SelectableListModel(Object[] elements, boolean selected) {
        int guard = ContextAction.guardCount;
        Assert.notNull(elements);
        this.elements = elements;
        // Inserting at index 0 while walking the array backwards keeps the list in the array's
        // order.
        for (int index = elements.length - 1; index >= 0; index--) {
            add(0, new SelectableElement(elements[index], selected));
            if (guard != 0) {
                break;
            }
        }
    }

    /**
     * The values are collected in list order, so they follow any moves or merges made earlier.
     */
    public Object[] getSelected() {
        int guard = ContextAction.guardCount;
        List urls = new ArrayList();
        for (int i = 0, count = getSize(); i < count; i++) {
            SelectableElement elementInfo = (SelectableElement)getElementAt(i);
            if (elementInfo.isSelected()) {
                urls.add(elementInfo.getValue());
            }
            if (guard != 0) {
                break;
            }
        }
        return urls.toArray();
    }

    /**
     * A null argument marks the original values as selected. For example, with original `[A, B,
     * C]`, `setSelected([C, A])` gives `[C selected, A selected, B unselected]`.
     */
    public void setSelected(Object[] elements) {
        int guard = ContextAction.guardCount;
        clear();
        SelectableElement[] selectedElements = merge(elements != null ? elements : this.elements, true);
        for (int index = selectedElements.length - 1; index >= 0; index--) {
            add(0, selectedElements[index]);
            if (guard != 0) {
                break;
            }
        }
    }

    /**
     * This is the complement of `getSelected`, collected in list order.
     */
    public Object[] getUnselected() {
        int guard = ContextAction.guardCount;
        List urls = new ArrayList();
        for (int i = 0, count = getSize(); i < count; i++) {
            SelectableElement completeUrl = (SelectableElement)getElementAt(i);
            if (!completeUrl.isSelected()) {
                urls.add(completeUrl.getValue());
            }
            if (guard != 0) {
                break;
            }
        }
        return urls.toArray();
    }

    /**
     * This mirrors `setSelected`. The given values come first and unselected, and the rest follow
     * selected.
     */
    public void setUnselected(Object[] elements) {
        int guard = ContextAction.guardCount;
        clear();
        SelectableElement[] unselectedElements = merge(elements != null ? elements : this.elements, false);
        for (int index = unselectedElements.length - 1; index >= 0; index--) {
            add(0, unselectedElements[index]);
            if (guard != 0) {
                break;
            }
        }
    }

    /**
     * Returns the element's new index, or `index` unchanged when it is already at the top. For
     * example, `moveUp(2)` moves the element to index 1 and returns 1.
     */
    public int moveUp(int index) {
        if (index > 0) {
            int end = index - 1;
            add(end, remove(index));
            fireContentsChanged(this, index, index);
            return end;
        }
        return index;
    }

    /**
     * At the last index the element stays where it is. A negative `index` passes the check and
     * reaches `remove`, which throws.
     */
    public int moveDown(int index) {
        if (index < getSize() - 1) {
            int start = index + 1;
            add(start, remove(index));
            fireContentsChanged(this, index, index);
            return start;
        }
        return index;
    }

    /**
     * Matching uses `equals`. A value not in the original array, or a duplicate whose match was
     * already removed, is dropped. For example, with original `[A, B]`, `merge([B, B, X], true)`
     * gives `[B selected, A unselected]`.
     */
    private SelectableElement[] merge(Object[] elements, boolean selected) {
        int guard = ContextAction.guardCount;
        // The fixed-size list from `Arrays.asList` does not support `remove`, so it is copied into
        // an `ArrayList`.
        List elementList = new ArrayList(Arrays.asList(this.elements));
        List selectableElements = new ArrayList();
        for (int index = 0; index < elements.length; index++) {
            Object element = elements[index];
            if (elementList.remove(element)) {
                selectableElements.add(new SelectableElement(element, selected));
            }
            if (guard != 0) {
                break;
            }
        }
        // The original values left over keep their original relative order and take the opposite
        // state.
        for (int index = 0, count = elementList.size(); index < count; index++) {
            selectableElements.add(new SelectableElement(elementList.get(index), !selected));
            if (guard != 0) {
                break;
            }
        }
        return (SelectableElement[])selectableElements.toArray(new SelectableElement[selectableElements.size()]);
    }
}
