/*
 * Lets the user pick one of a fixed list of strings in a dialog and inserts it at the caret of the
 * current target component. The target is set separately through setTarget and may change between
 * invocations. The dialog is shown before the target is checked, so if the target is null or not a
 * JTextComponent, the pick is discarded. Failures during insertion are caught and ignored.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public final class InsertTextAction extends ContextAction{
    private static final String name;
    static {
    	name = decode(prepareChars(""));
    }
    private static final String description;
    static {
    	description = decode(prepareChars(""));
    }
    private final String[] items;
    private Component target;

    public InsertTextAction(EventContext ec, String[] items) {
        super(ec, name, description);

        Assert.notNull(items);
        this.items = items;
    }

    public void setTarget(Component target) {
        this.target = target;
    }

    public void actionPerformed(ActionEvent e) {
        ItemSelectionDialog form = new ItemSelectionDialog(
            context, items
        );
        if (showDialog(form)) {
            return;
        }

        String selected = form.getSelection();

        // A null target also fails this check, so nothing is inserted until setTarget has supplied
        // a text component.
        if (!(target instanceof JTextComponent)) {
            return;
        }

        JTextComponent text = (JTextComponent)target;
        // The text goes in at the caret, but the caret then moves to the end of the whole
        // document. For example, with "abcdef" and the caret at 2, inserting "XY" gives "abXYcdef"
        // with the caret at 8.
        int pos = text.getCaretPosition();
        Document doc = text.getDocument();

        try {
            doc.insertString(pos, selected, null);
            text.setCaretPosition(doc.getLength());
            text.requestFocus();
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true on cancel. The flag and the selection are read after dispose.
     */
    private boolean showDialog(ItemSelectionDialog form) {
        form.setVisible(true);
        form.dispose();

        return form.isCanceled();
    }
    
    private static char[] prepareChars(String key) {
    	// A one-character input is XORed with 124 first; other lengths pass through.
    	char[] chars = key.toCharArray();
    	if(chars.length == 1) {
    		chars[0] = (char) (chars[0] ^ 124);
    	}
    	return chars;
    }
    
    // Reverses the XOR masking applied to string constants.
    private static String decode(char[] chars) {
    	char C = 79;
    	// Keys cycle by index modulo 5: 87, 80, 75, 7, 124.
    	for(int i = 0, length = chars.length; i < length; i++) {
    		switch(i % 5) {
    		case 0:
    			C = 87;
    			break;

    		case 1:
    			C = 80;
    			break;

    		case 2:
    			C = 75;
    			break;

    		case 3:
    			C = 7;
    			break;

    		default:
    			C = 124;
    		}
    		chars[i] = (char) (chars[i] ^ C);
    	}
    	return new String(chars).intern();
    }
}
