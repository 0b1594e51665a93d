/*
 * Defines a context action that prints a fixed component through PrintableComponent. A
 * PrinterException raised while printing is shown to the user as a notification built from the
 * error title and message keys; other exceptions are not caught here. All four resource keys are
 * produced when the class loads by passing literals through prepareChars and decode.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.PrintableComponent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.print.PrinterException;

final class PrintAction
        extends ContextAction {

	// region Fields
	private static final String nameKey = decode(prepareChars(""));
	/**
	 * The error title and message keys are used only by the notification in actionPerformed.
	 */
	private static final String descriptionKey = decode(prepareChars(""));
	private static final String errorTitleKey = decode(prepareChars(""));
	private static final String errorMessageKey = decode(prepareChars(""));
	// endregion

    // region Fields
    private final Component component;
    // endregion

    // region Constructors
    public PrintAction(EventContext context, Component component) {
        // Passes the name and description keys to ContextAction before the component is
        // null-checked and stored.
        super(context, nameKey, descriptionKey);

        Assert.notNull(component);
        this.component = component;
    }
    // endregion

    // region Operations
    public void actionPerformed(ActionEvent e) {
        try {
            PrintableComponent.print(component);
        } catch (PrinterException exception) {
            // The notification is built from the shared context and the two keys only; the
            // exception's details are not passed on.
            new Notification(context, errorTitleKey, errorMessageKey).show();
        }
    }
    // endregion
    
    private static char[] prepareChars(String text) {
        char[] buf = text.toCharArray();
        if (buf.length == 1) {
            // For single-character input, this XOR with 66 combines with key 96 at index 0 in
            // decode, a net XOR of 34.
            buf[0] ^= (66 & 0xFF);
        }
        return buf;
    }

    private static String decode(char[] text) {
        char[] buf = text;
        int length = buf.length;
        for (int i = 0; length > i; i++) {
            char[] target = buf;
            int index = i;
            char c = buf[i];
            int key;
            switch (i % 5) {
            case 0:
                key = 96;
                break;
            case 1:
                key = 57;
                break;
            case 2:
                key = 7;
                break;
            case 3:
                key = 25;
                break;
            default:
                key = 66;
                break;
            }
            target[index] = (char)(c ^ key);
        }
        return new String(buf).intern();
    }
}
