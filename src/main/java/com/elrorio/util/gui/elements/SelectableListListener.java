/*
 * Toggles elements of a list of `SelectableElement` items when the user double-clicks with the
 * left button or presses Enter or Space. The element's `onClick` is called and the list is
 * repainted. Subclasses can block a change by overriding `changeAllowed`.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.SelectableElement;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

public class SelectableListListener extends MouseAdapter implements KeyListener {

    protected final JList list;

    /**
     * The listener registers itself on `list` for mouse and key events, so constructing it is
     * enough. Constructing two listeners for one list makes every action call `onClick` twice.
     */
    public SelectableListListener(JList list) {
        Assert.notNull(list);
        this.list = list;
        this.list.addMouseListener(this);
        this.list.addKeyListener(this);
    }

    public void mouseClicked(MouseEvent e) {
        // `locationToIndex` returns the nearest cell even for a click below the last one, and it
        // returns -1 only when the list is empty.
        if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
            int i = list.locationToIndex(e.getPoint());
            if (i == -1)
                return;
            ListModel listModel = list.getModel();
            // This cast requires the list model to hold `SelectableElement` items, as
            // `SelectableListModel` does.
            SelectableElement element = (SelectableElement)listModel.getElementAt(i);
            if (changeAllowed(element)) {
                element.onClick();
                // The repaint lets the renderer show the changed element, since no list model
                // event is fired here.
                list.repaint();
            }
        }
    }

    public void keyPressed(KeyEvent e) {
        if ((e.getKeyCode() == KeyEvent.VK_ENTER) || (e.getKeyCode() == KeyEvent.VK_SPACE)) {
            // `getSelectedIndex` gives the lowest selected index, or -1 when nothing is selected.
            int i = list.getSelectedIndex();
            if (i == -1)
                return;
            ListModel listModel = list.getModel();
            SelectableElement element = (SelectableElement)listModel.getElementAt(i);
            if (changeAllowed(element)) {
                element.onClick();
                list.repaint();
            }

        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    /**
     * Hook for subclasses. Returning false leaves the element unchanged and skips the repaint.
     */
    protected boolean changeAllowed(SelectableElement element) {
        return true;
    }
}
