/*
 * Swing action that resets a WebDavConfigurationPanel. When triggered, it reads that panel's
 * default configuration and applies it back to the same panel. The button label comes from a
 * static key, resolved through StringResource against the event context when the action is
 * constructed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ControllerAction3
extends AbstractAction {
    private final WebDavConfigurationPanel controller;
    private static final String name;

    public ControllerAction3(EventContext eventContext, WebDavConfigurationPanel webDavConfigurationPanel) {
        // The super call must come first, so the label is resolved before the null check. The
        // static initializer has already set name by this point.
        super(new StringResource(eventContext, name).toString());
        // A null panel is rejected here, so actionPerformed never needs to check for one.
        Assert.notNull(webDavConfigurationPanel);
        this.controller = webDavConfigurationPanel;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // Both calls are static helpers on the panel class that take the panel as an argument. The
        // defaults are fetched from the same panel that then receives them.
        WebDavConfigurationPanel.applyConfiguration(this.controller, WebDavConfigurationPanel.getDefaultConfiguration(this.controller));
    }

    static {
        name = ControllerAction3.decodeString(ControllerAction3.decodeChars(""));
    }

    /**
     * Only a one-character input is changed, by an XOR with 9. Any other length is returned
     * untouched.
     */
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 9);
        }
        return chars;
    }

    // Decodes an obfuscated string with a rotating five-value XOR key.
    private static String decodeString(char[] chars) {
        // The key depends on i % 5, so index 3 and index 8 (8 % 5 = 3) both use 3. The conversion
        // writes into the given array.
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        // Interning makes equal results share one pooled String instance.
        return new String(chars).intern();
    }
}
