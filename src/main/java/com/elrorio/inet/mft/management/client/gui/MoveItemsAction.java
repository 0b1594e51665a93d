/*
 * Swing action that moves entries from a left JList and its backing Set to a right JList and Set.
 * The constructor takes both pairs plus a flag that chooses between moving everything and moving
 * only the left list's selected value. After a move, the action enables itself only while the left
 * list still has elements. A button bound to it therefore greys out once the source side is empty.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JList;

final class MoveItemsAction extends AbstractAction {

    private final Set leftItems;
    private final JList leftList;
    private final Set rightItems;
    private final JList rightList;
    private final boolean moveAll;


    public MoveItemsAction(String name, Set left, JList leftList, Set right, JList rightList, boolean all) {
        super(name);
        leftItems = left;
        this.leftList = leftList;
        rightItems = right;
        this.rightList = rightList;
        moveAll = all;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        if (moveAll) {
            rightItems.addAll(leftItems);
            leftItems.clear();
            rightList.setListData(listItems(leftList));
            if (!(DirectoryMonitorTab.toggled)) {
                setEnabled(leftList.getModel().getSize() > 0);
                return;
            }
        }
        // With nothing selected, the action returns without changing either side or its own
        // enabled state.
        Object selected = leftList.getSelectedValue();
        if (selected == null) {
            return;
        }
        // Sets and list models are kept in step by hand: each list's contents are copied into a
        // new Vector, edited, and installed again with setListData.
        rightItems.add(selected);
        leftItems.remove(selected);
        Vector listData = listItems(rightList);
        listData.add(selected);
        rightList.setListData(listData);
        listData = listItems(leftList);
        listData.remove(selected);
        leftList.setListData(listData);
        setEnabled(leftList.getModel().getSize() > 0);
    }

    /**
     * Builds a new Vector from the model's elements, which callers edit and pass to setListData
     * without touching the model currently shown.
     */
    private Vector listItems(JList list) {
        boolean toggle = DirectoryMonitorTab.toggled;
        Vector result = new Vector();
        for (int i = 0, sz = list.getModel().getSize(); i < sz; i++) {
            result.add(list.getModel().getElementAt(i));
            if (toggle)
                break;
        }
        return result;
    }
}
