/*
 * Dialog that lists strings in a single-selection JList with the first entry preselected. A double
 * click is handled by DoubleClickListener, and confirm2 gives package classes access to
 * onOKAction. getSelection reads the chosen item afterwards. The dialog has a fixed 400 by 270
 * size and is disposed when closed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public final class ItemSelectionDialog
extends StandardDialog {
    /**
     * The title is a resource key resolved through StringResource in the constructor.
     */
    private static final String title;
    /**
     * The fixed window size shared by all instances is 400 wide and 270 high.
     */
    private static final Dimension size;
    private final JList list;
    /**
     * This is the BorderLayout constraint under which the scrolling list is added to the content
     * panel.
     */
    private static final String scrollPosition;

    public ItemSelectionDialog(EventContext eventContext, String[] items) {
        // There is no owner window. The content is an empty BorderLayout panel, which the list is
        // added to below.
        super(null, new StringResource(eventContext, title).toString(), new JPanel(new BorderLayout()), eventContext);
        this.list = new JList<String>(items);
        this.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Preselecting index 0 means getSelection has a value as soon as the dialog opens. With an
        // empty array nothing is selected, getSelectedValue returns null and getSelection throws
        // NullPointerException.
        this.list.setSelectedIndex(0);
        this.list.addMouseListener(new DoubleClickListener(this));
        this.getContent().add(new JScrollPane(this.list), scrollPosition);
        this.packed = false;
        // The size is set directly after packed is cleared, so the window opens at 400 by 270
        // rather than a computed size.
        this.setSize(size);
        // DISPOSE_ON_CLOSE releases the window's native resources when the user closes it.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public String getSelection() {
        // The selected item is converted with toString, so this fails if nothing is selected.
        return "" + this.list.getSelectedValue().toString() + "";
    }

    /**
     * This static helper lets other classes in the package confirm the dialog, running the same
     * onOKAction as the OK button.
     */
    static void confirm2(ItemSelectionDialog itemSelectionDialog) {
        itemSelectionDialog.onOKAction();
    }

    static {
        scrollPosition = ItemSelectionDialog.decodeString(ItemSelectionDialog.toCharArrayXor(""));
        title = ItemSelectionDialog.decodeString(ItemSelectionDialog.toCharArrayXor(""));
        size = new Dimension(400, 270);
    }

    /**
     * Only a one-character input is changed, by an XOR with 0x1F. Other lengths are returned as
     * they are.
     */
    private static char[] toCharArrayXor(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x1F);
        }
        return chars;
    }

    // Decodes an obfuscated string with a rotating five-value XOR key.
    private static String decodeString(char[] chars) {
        // The key is picked by i % 5, so index 2 and index 7 both use 18. The array passed in is
        // overwritten.
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        // The result is interned, so repeated equal results share one instance.
        return new String(chars).intern();
    }
}
