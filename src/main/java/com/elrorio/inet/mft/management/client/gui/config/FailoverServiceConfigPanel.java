/*
 * Swing form for a failover service: host, port, a timeout in seconds, a password with
 * confirmation and an optional substitution, plus a button panel with a connection test button.
 * The constructor runs initLabels, layoutComponents and populate in that order. getConfiguration
 * combines getManagerConfiguration, getSubstitution and the enabled flag. The timeout is shown in
 * seconds but passed on and read back in milliseconds. There are two validation paths: checkInput
 * reports through a notification and returns a boolean, while verifyInput throws
 * VerificationException and covers more fields.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.DisablingController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class FailoverServiceConfigPanel extends ContextPanel {
	/**
	 * Conversion factor between the seconds shown in timeoutSpinner and the milliseconds stored in
	 * ManagerConfiguration.
	 */
	private static final long MILLIS_PER_SECOND = 1000L;

	private final JCheckBox enabledBox = new JCheckBox();
	private final JLabel enabledLabel = new MarkedLabel();
	private final JTextField hostField = new JTextField();
	private final JLabel hostLabel = new JLabel();
	private final PortSpinner portSpinner = new PortSpinner();
	private final JLabel portLabel = new JLabel();
	/**
	 * The timeout can be set from 1 to 60 seconds and starts at 1.
	 */
	private final IntegerSpinner timeoutSpinner = new IntegerSpinner(1L, 60L, 1L);
	private final JLabel timeoutLabel = new MarkedLabel();
	private final JPasswordField passwordField = new JPasswordField();
	private final JLabel passwordLabel = new MarkedLabel();
	private final JPasswordField confirmPasswordField = new JPasswordField();
	private final JCheckBox substitutionCheck = new JCheckBox();
	private final JTextField substitutionField = new JTextField();
	/**
	 * TestConnectionAction receives this panel while field initializers are still running, before
	 * initLabels, layoutComponents or populate have run.
	 */
	private final JButton testButton = new JButton(new TestConnectionAction(this.context, this));
	/**
	 * Static, so it is filled at class load. The indexes used throughout the class are positions
	 * in this array and must stay in step with it.
	 */
	private static final String[] resourceKeys = { decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")) };

	public FailoverServiceConfigPanel(EventContext context, FailoverServiceConfiguration configuration) {
		super(context);
		initLabels();
		layoutComponents();
		populate(configuration);
	}

	public FailoverServiceConfiguration getConfiguration() {
		return new FailoverServiceConfiguration(getManagerConfiguration(), getSubstitution(), enabledBox.isSelected());
	}

	public String getSubstitution() {
		// Returns "" while the check box is unticked, even if the field still contains text.
		return substitutionCheck.isSelected() ? substitutionField.getText() : "";
	}

	public ManagerConfiguration getManagerConfiguration() {
		// Seconds are multiplied by the long factor, so 15 becomes 15000L. The last constructor
		// argument is always false here.
		return new ManagerConfiguration(hostField.getText(), portSpinner.getIntValue(), new String(passwordField.getPassword()), timeoutSpinner.getIntValue() * MILLIS_PER_SECOND, false);
	}

	/**
	 * Only the substitution is checked here. The host and password rules are enforced only by
	 * verifyInput.
	 */
	public boolean checkInput() {
		try {
			if (substitutionCheck.isSelected()) {
				ComponentVerifier.notEmpty(substitutionField, resourceKeys[19]);
			}
			return true;
		} catch (VerificationException e) {
			new Notification(context, resourceKeys[20], e.getMessage()).show();
			e.getComponent().requestFocus();
			return false;
		}
	}

	/**
	 * Checks run in order: the host is non-empty, the password is non-empty, the confirmation
	 * matches, and then the substitution if it is ticked. The first failure throws an exception
	 * carrying the offending component. Both password checks use the message key resourceKeys[18].
	 */
	public void verifyInput() throws VerificationException {
		ComponentVerifier.notEmpty(hostField, resourceKeys[17]);
		ComponentVerifier.notEmpty(passwordField, resourceKeys[18]);
		ComponentVerifier.isTrue(Arrays.equals(passwordField.getPassword(), confirmPasswordField.getPassword()), passwordField, resourceKeys[18]);
		if (substitutionCheck.isSelected()) {
			ComponentVerifier.notEmpty(substitutionField, resourceKeys[19]);
		}
	}

	public String toString() {
		return new StringResource(context, resourceKeys[9]).toString();
	}

	private void populate(FailoverServiceConfiguration configuration) {
		enabledBox.setSelected(configuration.isEnabled());
		hostField.setText(configuration.getManagerConfiguration().getHost());
		portSpinner.setIntValue(configuration.getManagerConfiguration().getPort());
		// Integer division truncates, so a stored 2500 ms shows as 2 seconds.
		timeoutSpinner.setLongValue(configuration.getManagerConfiguration().getConnectionTimeout() / MILLIS_PER_SECOND);
		passwordField.setText(configuration.getManagerConfiguration().getPassword());
		// The confirmation field gets the same stored password, so an unchanged configuration
		// passes the match check in verifyInput.
		confirmPasswordField.setText(configuration.getManagerConfiguration().getPassword());
		// The check box is ticked only for a substitution that StringTools.isValidString accepts.
		// The text is written into the field either way.
		substitutionCheck.setSelected(StringTools.isValidString(configuration.getSubstitution()));
		substitutionField.setText(configuration.getSubstitution());
	}

	private void initLabels() {
		enabledBox.setText(new StringResource(context, resourceKeys[12]).toString());
		enabledLabel.setText(new StringResource(context, resourceKeys[14]).toString());
		hostLabel.setText(new StringResource(context, resourceKeys[10]).toString());
		portLabel.setText(new StringResource(context, resourceKeys[16]).toString());
		timeoutLabel.setText(new StringResource(context, resourceKeys[13]).toString());
		passwordLabel.setText(new StringResource(context, resourceKeys[15]).toString());
		substitutionCheck.setText(new StringResource(context, resourceKeys[11]).toString());
	}

	private void layoutComponents() {
		// enabledBox is tied to testButton, and substitutionCheck governs whether
		// substitutionField can be edited.
		new DisablingController(enabledBox, testButton);
		new EnablingController(substitutionCheck, substitutionField);

		setLayout(new BorderLayout());
		// BorderLayout positions for the two sections come from resourceKeys[8] and
		// resourceKeys[7].
		add(createConnectionPanel(), resourceKeys[8]);
		add(createButtonPanel(), resourceKeys[7]);
	}

	private JPanel createConnectionPanel() {
		JPanel result = new JPanel(new MigLayout("", resourceKeys[6], resourceKeys[3]));
		result.add(enabledBox, resourceKeys[1]);
		result.add(enabledLabel);
		result.add(hostField, resourceKeys[4]);
		result.add(hostLabel);
		result.add(portSpinner, resourceKeys[0]);
		result.add(portLabel);
		result.add(timeoutSpinner, resourceKeys[0]);
		result.add(timeoutLabel);
		result.add(passwordField, resourceKeys[4]);
		result.add(passwordLabel);
		// confirmPasswordField has no label of its own and sits after the password label.
		result.add(confirmPasswordField, resourceKeys[4]);
		result.add(substitutionCheck, resourceKeys[5]);
		result.add(substitutionField, resourceKeys[2]);
		return result;
	}

	private JPanel createButtonPanel() {
		JPanel result = UITools.createButtonsPanel(new JButton[]{testButton}, 2);
		result.setBorder(UITools.createRecommendedBorder());
		return result;
	}

	/**
	 * A one-character input is XORed with 0x5 here, before decode applies its own key.
	 */
	private static char[] toChars(String input) {
		char[] chars = input.toCharArray();
		if (chars.length == 1)
			chars[0] = ((char) (chars[0] ^ 0x5));
		return chars;
	}

	// Decodes an XOR-obfuscated string constant.
	private static String decode(char[] chars) {
		// Each character is XORed in place with a key chosen by i % 5. For example, i = 7 gives 2
		// and key 56, and i = 10 gives 0 and key 38. The result is interned.
		int length = chars.length;
		char[] result = chars;
		for (int i = 0; length > i; i++) {
			result[i] = ((char) (result[i] ^ (i % 5 == 0 ? 38 : i % 5 == 1 ? 99 : i % 5 == 2 ? 56 : i % 5 == 3 ? 82 : 5)));
		}
		return new String(result).intern();
	}
}
