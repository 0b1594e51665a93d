/*
 * A menu action on Ctrl+O. It runs a ProcessingTask and, if that returns without throwing, runs an
 * AcceleratorAction for the client. Any Throwable from either step is fired as an ErrorEvent
 * instead of propagating.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientServices;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

final class OpenDomainAction extends ContextAction {

    private static final String name = decode(prepareChars(""));
    private static final String description = decode(prepareChars(""));

    private final ClientServices client;

    public OpenDomainAction(EventContext context, ClientServices client) {
        super(context, name, description);
        // Binds the action to Ctrl+O.
        setAccelerator(KeyEvent.VK_O, KeyEvent.CTRL_MASK);
        Assert.notNull(client);
        this.client = (client);
    }

    public void actionPerformed(ActionEvent event) {
        try {
            ProcessingTask loadTask = new ProcessingTask(context);
            // If runAndCheck throws, the AcceleratorAction is never created.
            loadTask.runAndCheck();

            AcceleratorAction action = new AcceleratorAction(context, client);
            action.actionPerformed(null);
        } catch (Throwable error) {
            ErrorEvent errorNotifier = new ErrorEvent(context, error, true);
            errorNotifier.fire();
        }
    }

    /**
     * A one-character input is XORed with '*'; longer inputs are returned unchanged.
     */
    private static char[] prepareChars(String encoded) {
        char[] result = encoded.toCharArray();
        if (result.length == 1) {
            result[0] ^= (char) '*';
        }
        return result;
    }

    /**
     * Each character is XORed in place with a key picked by its position modulo 5; position 3, for
     * example, uses '='.
     */
    private static String decode(char[] chars) {
        char[] charArray;
        int length = (charArray = chars).length;
        for (int j = 0; (length = length) > j; j++) {
            int decoded = (charArray[j] ^ ((j % 5) == 0 ? 11 : (j % 5) == 1 ? 2 : (j % 5) == 2 ? 'T' : (j % 5) == 3 ? '=' : '*'));
            charArray[j] = (char) decoded;
        }
        return new String(charArray).intern();
    }
}
