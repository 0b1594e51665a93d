/*
 * Long-running task that connects the management client to its server and prompts for connection
 * settings when needed. Before connecting, a missing password forces a settings dialog, and
 * canceling it fails the task. Each failed connection asks whether to retry, and a yes opens the
 * settings dialog again. A saved edit loops back to another connection attempt, while a no or a
 * cancel rethrows the connection error. Settings are reloaded through ConfigurationAccessor on
 * every check and saved through ConfigurationSaver after each accepted edit.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ConfigurationAccessor;
import com.elrorio.inet.mft.management.client.ConfigurationSaver;
import com.elrorio.inet.mft.management.client.ConnectCommand;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

final class ManagerLoginTask extends LongTask {
	private static final String titleKey;
	private static final String retryMessageKey;
	private static final String connectTitleKey;
	private static final String editTitleKey;
	private static final String confirmTitle;

	private final EventContext context;

	public ManagerLoginTask(EventContext context) {
		super(new StringResource(context, titleKey).toString(), true);
		this.context = context;
	}

	/**
	 * Runs the task through start() and reports success by whether the inherited error field is
	 * still null afterwards.
	 */
	public boolean runSucceeded() {
		start();
		return error == null;
	}

	protected void execute() throws Exception {
		// Short-circuit: the dialog opens, with required set, only when the stored password is not
		// a valid string.
		if (isPasswordMissing() && !editConfiguration(true)) {
			throw new Exception();
		}

		while (true) {
			try {
				new ConnectCommand(context).dispatch();
				break;
			} catch (HandleException e) {
				// If the user answers no, the settings dialog is not shown, and if they cancel it
				// the loop stops; either way the original exception propagates.
				if (askRetry() && editConfiguration(false)) {
					continue;
				}

				throw e;
			}
		}
	}

	private boolean isPasswordMissing() {
		// Loads the configuration fresh, so a password saved by an earlier edit is seen.
		ManagerConfiguration configuration = new ConfigurationAccessor(context).load().getConfiguration();
		return !StringTools.isValidString(configuration.getPassword());
	}

	private boolean askRetry() {
		return new Confirmation(context, retryMessageKey, confirmTitle, Confirmation.ERROR, Confirmation.YES_NO).show();
	}

	/**
	 * Returns false when the dialog is canceled and leaves the stored configuration unchanged;
	 * otherwise it saves the edited host, port and password and returns true. required selects the
	 * edit title for the initial prompt and the connect title for retries, and it is also passed
	 * to the panel.
	 */
	private boolean editConfiguration(boolean required) {
		ConfigurationAccessor configurationAccessor = new ConfigurationAccessor(context).load();
		ManagerConfiguration configuration = configurationAccessor.getConfiguration();
		ConnectionSettingsPanel panel = new ConnectionSettingsPanel(context, configuration.getHost(), configuration.getPort(), configuration.getPassword(), required);
		String title = new StringResource(context, required ? editTitleKey : connectTitleKey).toString();
		if (showDialog(new StandardDialog(null, title, panel, context))) {
			return false;
		}
		configuration.setHost(panel.getHost());
		configuration.setPort(panel.getPort());
		configuration.setPassword(panel.getPassword());

		// The accessor's enabled flag is passed through unchanged, so only the connection fields
		// change.
		new ConfigurationSaver(context, configuration, configurationAccessor.isEnabled()).save();

		return true;
	}

	/**
	 * Returns true when the dialog reports it was canceled; the flag is read after dispose.
	 */
	private boolean showDialog(StandardDialog dialog) {
		dialog.setVisible(true);
		dialog.dispose();
		return dialog.isCanceled();
	}

	static {
		// Runs once at class loading, before the constructor reads titleKey.
		confirmTitle = decodeString(toKeyChars(""));
		titleKey = decodeString(toKeyChars(""));
		retryMessageKey = decodeString(toKeyChars(""));
		connectTitleKey = decodeString(toKeyChars(""));
		editTitleKey = decodeString(toKeyChars(""));
	}

	/**
	 * Only a one-character input is XORed again; other inputs are returned as they came.
	 */
	private static char[] toKeyChars(String string) {
		char[] keyChars = string.toCharArray();
		if (keyChars.length == 1) {
			keyChars[0] = (char) (keyChars[0] ^ 0x3a);
			return keyChars;
		}
		return keyChars;
	}

	// XOR-decodes an obfuscated string constant with a five-character key
	private static String decodeString(char[] chars) {
		// Each character is XORed in place with a key character picked by index modulo 5, and the
		// interned result lets equal keys share one instance.
		char[] enc = chars;
		int size = enc.length;
		for (int i = 0; i < size; i++) {
			char encChar = enc[i];
			char decodedChar;
			switch (i % 5) {
				case 0:
					decodedChar = 91;
					break;
				case 1:
					decodedChar = 111;
					break;
				case 2:
					decodedChar = 28;
					break;
				case 3:
					decodedChar = 10;
					break;
				default:
					decodedChar = 58;
			}
			enc[i] = (char) (encChar ^ decodedChar);
		}
		return new String(enc).intern();
	}
}
