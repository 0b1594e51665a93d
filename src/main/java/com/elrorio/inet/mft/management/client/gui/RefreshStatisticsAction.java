/*
 * Action that reloads a server's accounts and statistics into an account table model. It first
 * runs an AccountLoadTask and pushes the accounts and their quota map into the model. It then runs
 * a StatisticsTask and marks the users that task reports as the selected logins. Any failure is
 * turned into an ErrorEvent instead of being thrown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class RefreshStatisticsAction extends ContextAction {
	private static final String description;
	private static final String actionName;

	private final String serverName;
	private final AccountTableModel view;

	public RefreshStatisticsAction(EventContext context, String serverName, AccountTableModel view) {
		super(context, actionName, description);

		Assert.notNull(serverName);
		this.serverName = serverName;

		Assert.notNull(view);
		this.view = view;
	}

	public void actionPerformed(ActionEvent event) {
		try {
			AccountLoadTask accountLoadTask = new AccountLoadTask(context, serverName);
			// perform returns a task, which is reassigned here so the results are read from the
			// returned instance.
			accountLoadTask = accountLoadTask.perform();
			view.setAccounts(accountLoadTask.getAccounts());
			view.setQuotas(accountLoadTask.getAccountMap());

			// Runs only after the account load succeeded. If this step fails, the model keeps the
			// newly loaded accounts and quotas, but its selected logins are not updated.
			StatisticsTask task = new StatisticsTask(context, serverName);
			task = task.startChecked();
			Statistics stats = task.getStatistics();
			view.setSelectedLogins(stats.getUsers());
		} catch (Throwable throwable) {
			// Catching Throwable keeps every error from escaping the event handler.
			new ErrorEvent(context, throwable, true).fire();
		}
	}

	static {
		// Resolved once at class loading, before the constructor hands them to super.
		description = decode(prepareChars(""));
		actionName = decode(prepareChars(""));
	}

	/**
	 * A one-character input is XORed once more; other lengths pass through unchanged.
	 */
	private static char[] prepareChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 0x36);
			return chars;
		}
		return chars;
	}

	// XOR-decodes an obfuscated string constant with a five-character key
	private static String decode(char[] chars) {
		// XORs in place with a key that repeats every five characters, then interns the result.
		char[] enc = chars;
		int size = enc.length;
		for (int i = 0; i < size; i++) {
			char encChar = enc[i];
			char decodedChar;
			switch (i % 5) {
				case 0:
					decodedChar = 88;
					break;
				case 1:
					decodedChar = 113;
					break;
				case 2:
					decodedChar = 118;
					break;
				case 3:
					decodedChar = 109;
					break;
				default:
					decodedChar = 54;
			}
			enc[i] = (char) (encChar ^ decodedChar);
		}
		return new String(enc).intern();
	}
}
