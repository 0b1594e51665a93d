/*
 * A menu action, bound to Ctrl+Alt+M, for editing key material. It loads the server alias source
 * and the manager settings, then opens a KeyStoreDialog filled with the source's certificate,
 * public-key and key-pair maps, its key store, and the domain names as aliases. If the user
 * cancels, nothing is written. Otherwise the edited values are copied into the source and saved.
 * Any failure fires an ErrorEvent, and a failure during the copy or save shows the same dialog
 * again.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientServices;
import com.elrorio.inet.mft.management.client.NavigationNodes;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

final class ApplyAction
		extends ContextAction
{

	private static final String descriptionKey = decodeString(toXorChars(""));
	private static final String nameKey = decodeString(toXorChars(""));
	private static final String messageKey = decodeString(toXorChars(""));
	private static final String titleKey = decodeString(toXorChars(""));
	private final ClientServices services;


	public ApplyAction(EventContext context, ClientServices services)
	{
		super(context, nameKey, descriptionKey);
		setAccelerator(KeyEvent.VK_M, InputEvent.CTRL_MASK | InputEvent.ALT_MASK);
		Assert.notNull(services);
		this.services = services;
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// A load failure here is reported by the outer catch, and the dialog is never shown.
			ServerAliasSource source = ServerAliasSource.load(context);
			ManagerSettings settings = ManagerSettings.load(context);
			KeyStoreDialog keystoreDialog =
					new KeyStoreDialog(context, source.getCertificateMap(), source.getPublicKeyMap(),
							source.getKeyPairMap(), source.getKeyStore(), getAliases());
			// Reopens the dialog until the changes are saved or the dialog is canceled.
			for (; ; )
			{
				// The dialog is shown again on each pass until it is canceled or a save succeeds.
				if (showDialog(keystoreDialog))
				{
					return;
				}

				try
				{
					// All four values are copied before save; an exception from any copy or from
					// save goes to the inner catch, which reports it and lets the loop continue.
					source.setCertificateMap(keystoreDialog.getCertificateMap());
					source.setPublicKeyMap(keystoreDialog.getPublicKeyMap());
					source.setKeyPairMap(keystoreDialog.getKeyPairMap());
					source.setKeyStore(keystoreDialog.getConfig());

					// The warning is shown only when the setting is off, and the save still goes
					// ahead after it.
					if (!settings.isEnabledOne())
					{
						showNotification();
					}

					source.save();
					return;
				}
				catch (Throwable x)
				{
					ErrorEvent errorEvent = new ErrorEvent(context, x, true);
					errorEvent.fire();
				}
			}
		}
		catch (Throwable x)
		{
			ErrorEvent errorEvent = new ErrorEvent(context, x, true);
			errorEvent.fire();
		}
	}

	private String[] getAliases()
	{
		NavigationNodes[] nodes = services.getDomains();
		// One alias per domain node, in the order the nodes are returned.
		String[] aliases = new String[nodes.length];
		for (int i = 0; i < aliases.length; i++)
		{
			aliases[i] = nodes[i].getName();
		}
		return aliases;
	}

	private boolean showDialog(KeyStoreDialog dialog)
	{
		dialog.setVisible(true);
		// The cancel flag is read after dispose, so it must survive disposal of the window.
		dialog.dispose();
		return dialog.isCanceled();
	}

	private void showNotification()
	{
		new Notification(context, titleKey, messageKey, Notification.WARNING).show();
	}

    // Prepares an obfuscated string constant for decoding.
    private static char[] toXorChars (String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= '}';
        }

        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decodeString (char[] str) {
        char[] chars = str;
        int temp = str.length;
        for (int i = 0; i < temp; i++) {
            int chval = 125;


            switch (i % 5) {
            case 0:
                chval = '\032';
                break;
            case 1:
                chval = 'b';
                break;
            case 2:
                chval = '7';
                break;
            case 3:
                chval = 'B';
                break;


            case 4: break;
            }
            chars[i] ^= chval;
        }

        return new String(chars).intern();
    }

}
