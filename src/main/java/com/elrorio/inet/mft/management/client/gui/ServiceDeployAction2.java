/*
 * Starts the service described by a ServiceEditor. When the editor is correct and yields a
 * descriptor, it runs ServiceStartTask6 and waits for it. It then shows an informational
 * notification. A throwable from the task is reported through ErrorEvent instead, and no
 * notification appears.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

public final class ServiceDeployAction2 extends ContextAction {

    private static final String nameText = decrypt(prepareChars(""));
    private static final String descriptionText = decrypt(prepareChars(""));
    private static final String messageText = decrypt(prepareChars(""));
    private static final String titleText = decrypt(prepareChars(""));

    private final ServiceEditor descriptorSource;
    public static boolean enabled;

    public ServiceDeployAction2(final EventContext context, final ServiceEditor source) {
        super(context, nameText, descriptionText);
        Assert.notNull(source);
        this.descriptorSource = source;
    }

    public void actionPerformed(final ActionEvent event) {
        // An incorrect editor or a null descriptor ends the action silently, with no message.
        if (!descriptorSource.isCorrect()) {
            return;
        }
        final ServiceDescriptor descriptor = descriptorSource.getDescriptor();
        if (descriptor == null) {
            return;
        }
        try {
            new ServiceStartTask6(context, descriptor).runAndAwait();
            // Reached only when runAndAwait returned without throwing.
            new Notification(context, titleText, messageText, Notification.INFO).show();
        } catch (final Throwable throwable) {
            new ErrorEvent(context, throwable, true).fire();
        }
    }

    /**
     * Only a one-character input is changed, XORed with 25, the value decrypt uses at positions 4,
     * 9 and so on.
     */
    private static char[] prepareChars(final String str) {
        final char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 25);
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value repeating key.
    private static String decrypt(final char[] chars) {
        // Index 2 gives 2 % 5 = 2, so key 23; index 7 uses 23 again.
        for (int i = 0, len = chars.length; i < len; ++i) {
            final int key;
            switch (i % 5) {
                case 0: {
                    key = 87;
                    break;
                }
                case 1: {
                    key = 110;
                    break;
                }
                case 2: {
                    key = 23;
                    break;
                }
                case 3: {
                    key = 39;
                    break;
                }
                default: {
                    key = 25;
                    break;
                }
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
