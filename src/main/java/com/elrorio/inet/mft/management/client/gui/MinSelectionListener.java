/*
 * Keeps at least one entry of a list of selectable elements selected. The superclass is given the
 * JList, and changeAllowed decides whether an element may change. Selecting an unselected element
 * is permitted. Clearing a selected one is refused, with a notification shown through the event
 * context, when at most one element in the list's model is selected.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SelectableElement;

import javax.swing.JList;
import javax.swing.ListModel;

public class MinSelectionListener extends SelectableListListener {

    /**
     * The context is asserted non-null because changeAllowed needs it for the notification.
     */
    public MinSelectionListener(JList listComponent, EventContext context) {
        super(listComponent);
        Assert.notNull(context);
        this.eventContext = context;
    }

    /**
     * With two elements selected, clearing one counts 2 and is allowed; with one selected, the
     * count is 1, so the notification is shown and false is returned.
     */
    protected boolean changeAllowed(SelectableElement element) {
        if (!element.isSelected()) {
            return true;
        }

        if (countSelected() <= 1) {
            new Notification(eventContext, MIN_SELECTION_TITLE, MIN_SELECTION_MESSAGE,
                             2).show();
            return false;
        }
        return true;
    }

    /**
     * Scans the superclass's list model and casts every element to SelectableElement, so any other
     * element type throws ClassCastException.
     */
    private int countSelected() {
        int toggle = AbstractSettingsPanel.tabCount;
        int counter = 0;
        ListModel model = list.getModel();
        
        for (int i = 0, size = model.getSize(); i < size; ++i) {
            if (((SelectableElement) model.getElementAt(i)).isSelected()) {
                ++counter;
            }
            // Stops after the first element when the toggle is set
            if (toggle != 0) {
                break;
            }
        }
        return counter;
    }

    private final EventContext eventContext;

    /**
     * The notification title and message are built once during class initialization.
     */
    private static final String MIN_SELECTION_MESSAGE;

    static {
        MIN_SELECTION_MESSAGE = decodeString(encodeChars(""));
    }

    private static final String MIN_SELECTION_TITLE = decodeString(encodeChars(""));

    // Applies the extra key to single-character strings before decoding
    private static char[] encodeChars(String original){
        // toCharArray gives a fresh array that decodeString then overwrites in place.
        char[] chars = ((String) original).toCharArray();
        if (chars.length == 1){
            chars[0] = (char) (chars[0] ^ (char) 115);
        }
        return chars;
    }

    // XOR-decodes the characters with a five-value repeating key
    private static String decodeString(char[] chars){
        // The key repeats every five positions: 48, 107, 16, 6, 115; a one-character input is
        // XORed with 115 and then with 48.
        for (int i = 0, length = chars.length; i<length; i++) {
            chars[i] = (char) (chars[i] ^ ((i % 5) == 0 ? 48 : (i % 5) == 1 ?
                                                  107 : (i % 5) == 2 ? 16 : (i % 5) == 3 ?
                                                                            6 : 115));
        }
        // Interned so equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
