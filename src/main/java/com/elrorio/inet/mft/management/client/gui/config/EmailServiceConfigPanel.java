/*
 * Swing form for editing an email service configuration. It builds labelled fields, lays them out
 * with MigLayout, fills them from an EmailServiceConfiguration, and getConfiguration later builds
 * a new configuration from the current values. The constructor runs initLabels, layoutComponents
 * and populate in that order. populate depends on layoutComponents having already disabled the
 * encryption or signing check box when its key list is empty. Both key combo boxes are filled at
 * construction from the aliases of a ServerAliasSource loaded for the panel's event context. Label
 * texts, layout constraints, connection types and messages all come from the resourceKeys table.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.ColumnChooserAction;
import com.elrorio.inet.mft.management.client.gui.ServerAliasSource;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class EmailServiceConfigPanel extends ContextPanel {
	/**
	 * Assigned in the static block below. It is the fixed item list of connectionTypeBox, and
	 * getConfiguration passes its selected entry on as the connection type.
	 */
	private static final String[] connectionTypes;

	private final JCheckBox enabledBox = new JCheckBox();
	private final JLabel enabledLabel = new MarkedLabel();
	private final JTextField hostField = new JTextField(30);
	private final JLabel hostLabel = new JLabel();
	/**
	 * Ports are limited to 1 through 65535, with 25 shown until populate writes the stored port.
	 */
	private final PortSpinner portSpinner = new PortSpinner(1L, 65535L, 25);
	private final JLabel portLabel = new JLabel();
	private final JComboBox connectionTypeBox = new JComboBox(connectionTypes);
	private final JLabel connectionTypeLabel = new JLabel();
	private final JTextField usernameField = new JTextField(30);
	private final JLabel passwordLabel = new JLabel();
	private final JPasswordField passwordField = new JPasswordField(30);
	private final JCheckBox encryptionCheck = new JCheckBox();
	/**
	 * Field initializers run only after super(context) returns, so the key store lookup can use
	 * the panel's context. Because these initializers can throw Throwable, every constructor of
	 * the class has to declare it.
	 */
	private final JComboBox encryptionKeyBox = createEncryptionKeyBox();
	private final JCheckBox signingCheck = new JCheckBox();
	private final JComboBox signingKeyBox = createSigningKeyBox();
	private final JLabel senderLabel = new JLabel();
	private final JTextField senderField = new JTextField(30);
	private final JLabel debugFileLabel = new JLabel();
	private final JTextField debugFileField = new JTextField(30);
	/**
	 * resourceKeys is declared further down but is static, so it is filled at class
	 * initialization, before any instance field reads it. The action receives the text of
	 * resourceKeys[1], the first character of the text of resourceKeys[0], a file-only chooser and
	 * debugFileField.
	 */
	private final JButton browseButton = new JButton(new ColumnChooserAction(new StringResource(this.context, resourceKeys[1]).toString(), new StringResource(this.context, resourceKeys[0]).toString().charAt(0), createFileChooser(), debugFileField));
	private final JCheckBox adHocCheck = new JCheckBox();
	/**
	 * Every index used in this class refers to a position in this array, so entries must not be
	 * reordered or removed without updating each use.
	 */
	private static final String[] resourceKeys = { decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")) };

	static {
		// Three connection type entries, fixed for all instances.
		connectionTypes = new String[] { decode(toChars("")), decode(toChars("")), decode(toChars("")) };
	}

	/**
	 * The order matters: texts first, then the enabling rules and layout, and only then the stored
	 * values.
	 */
	public EmailServiceConfigPanel(EventContext context, EmailServiceConfiguration configuration) throws Throwable {
		super(context);

		initLabels();
		layoutComponents();
		populate(configuration);
	}

	/**
	 * When a key check box is unticked, its alias is returned as "" whatever the combo box shows.
	 * The password is copied from the field's char array into a String.
	 */
	public EmailServiceConfiguration getConfiguration() {
		return new EmailServiceConfiguration(hostField.getText(), portSpinner.getIntValue(), (String) connectionTypeBox.getSelectedItem(), usernameField.getText(), new String(passwordField.getPassword()), encryptionCheck.isSelected() ? (String) encryptionKeyBox.getSelectedItem() : "", signingCheck.isSelected() ? (String) signingKeyBox.getSelectedItem() : "", senderField.getText(), debugFileField.getText(), adHocCheck.isSelected(), enabledBox.isSelected());
	}

	/**
	 * Only the host is checked, and only while the service is enabled. On failure the verifier's
	 * message is shown in a notification titled by resourceKeys[16]. The component carried by the
	 * exception gets focus, and false is returned.
	 */
	public boolean checkInput() {
		try {
			if (enabledBox.isSelected()) {
				ComponentVerifier.notEmpty(hostField, resourceKeys[15]);
			}
			return true;
		} catch (VerificationException e) {
			new Notification(context, resourceKeys[16], e.getMessage()).show();
			e.getComponent().requestFocus();
			return false;
		}
	}

	/**
	 * Returns the localized text of resourceKeys[2] in place of the default Object description.
	 */
	public String toString() {
		return new StringResource(context, resourceKeys[2]).toString();
	}

	private JComboBox createEncryptionKeyBox() throws Throwable {
		ServerAliasSource keyStore = ServerAliasSource.load(context);
		// The list is copied into a LinkedList because Arrays.asList is fixed-size, and addAll on
		// it would throw UnsupportedOperationException. Public keys come first, followed by
		// trusted keys, and duplicates are kept.
		List aliases = new LinkedList(Arrays.asList(keyStore.getKeyStore().getPublicKeys()));
		aliases.addAll(Arrays.asList(keyStore.getKeyStore().getTrustedKeys()));
		return new JComboBox(aliases.toArray());
	}

	private JComboBox createSigningKeyBox() throws Throwable {
		ServerAliasSource keyStore = ServerAliasSource.load(context);
		// Signing offers only the trusted keys, not the public ones.
		return new JComboBox(keyStore.getKeyStore().getTrustedKeys());
	}

	private JFileChooser createFileChooser() {
		JFileChooser result = new JFileChooser();
		result.setDialogTitle(new StringResource(context, resourceKeys[14]).toString());
		// With FILES_ONLY, a directory cannot be chosen as the debug file.
		result.setFileSelectionMode(JFileChooser.FILES_ONLY);
		return result;
	}

	private void initLabels() {
		enabledBox.setText(new StringResource(context, resourceKeys[7]).toString());
		enabledLabel.setText(new StringResource(context, resourceKeys[8]).toString());
		hostLabel.setText(new StringResource(context, resourceKeys[4]).toString());
		portLabel.setText(new StringResource(context, resourceKeys[12]).toString());
		connectionTypeLabel.setText(new StringResource(context, resourceKeys[3]).toString());
		passwordLabel.setText(new StringResource(context, resourceKeys[13]).toString());
		encryptionCheck.setText(new StringResource(context, resourceKeys[11]).toString());
		signingCheck.setText(new StringResource(context, resourceKeys[5]).toString());
		senderLabel.setText(new StringResource(context, resourceKeys[6]).toString());
		debugFileLabel.setText(new StringResource(context, resourceKeys[9]).toString());
		adHocCheck.setText(new StringResource(context, resourceKeys[10]).toString());
	}

	private void layoutComponents() {
		// An empty key list disables its check box, so no alias can be switched on. This must
		// happen before populate, which only restores an alias while the check box is enabled.
		if (encryptionKeyBox.getModel().getSize() == 0)
			encryptionCheck.setEnabled(false);
		if (signingKeyBox.getModel().getSize() == 0)
			signingCheck.setEnabled(false);
		new EnablingController(encryptionCheck, encryptionKeyBox);
		new EnablingController(signingCheck, signingKeyBox);

		// The key combo boxes are left out of this list because they follow their own check boxes.
		// The labels are left out as well.
		new EnablingController(enabledBox, new JComponent[] { hostField, portSpinner, connectionTypeBox, usernameField, passwordField, encryptionCheck, signingCheck, senderField, debugFileField, browseButton, adHocCheck });

		// Column and row constraints come from resourceKeys[17] and resourceKeys[20]. Components
		// are added in row order, mostly as a field followed by its label.
		setLayout(new MigLayout("", resourceKeys[17], resourceKeys[20]));

		add(enabledBox, resourceKeys[21]);
		add(enabledLabel);
		add(hostField, resourceKeys[19]);
		add(hostLabel);
		add(portSpinner, resourceKeys[22]);
		add(portLabel);
		add(connectionTypeBox, resourceKeys[22]);
		add(connectionTypeLabel);
		add(usernameField, resourceKeys[19]);
		add(passwordLabel);
		add(passwordField, resourceKeys[19]);
		add(encryptionCheck);
		add(encryptionKeyBox, resourceKeys[22]);
		add(signingCheck);
		add(signingKeyBox, resourceKeys[22]);
		add(senderLabel);
		add(senderField, resourceKeys[19]);
		add(debugFileLabel);
		add(debugFileField, resourceKeys[18]);
		add(browseButton, resourceKeys[22]);
		add(adHocCheck, resourceKeys[22]);
	}

	/**
	 * enabledBox is set last, after every field it governs already holds its stored value.
	 */
	private void populate(EmailServiceConfiguration configuration) {
		hostField.setText(configuration.getHost());
		portSpinner.setIntValue(configuration.getPort());
		connectionTypeBox.setSelectedItem(configuration.getConnectionType());
		usernameField.setText(configuration.getUsername());
		passwordField.setText(configuration.getPassword());

		String encryptionKeyAlias = configuration.getEncryptionKeyAlias();
		if (encryptionCheck.isEnabled()) {
			// A non-editable combo box ignores an alias that is not in its list and keeps its
			// current selection. The check box is ticked only when StringTools.isValidString
			// accepts the stored alias.
			encryptionKeyBox.setSelectedItem(encryptionKeyAlias);
			if (StringTools.isValidString(encryptionKeyAlias))
				encryptionCheck.setSelected(true);
		}

		String signingKeyAlias = configuration.getSigningKeyAlias();
		if (signingCheck.isEnabled()) {
			signingKeyBox.setSelectedItem(signingKeyAlias);
			if (StringTools.isValidString(signingKeyAlias))
				signingCheck.setSelected(true);
		}

		senderField.setText(configuration.getSender());
		debugFileField.setText(configuration.getDebugFile());
		adHocCheck.setSelected(configuration.isEnableAdHocTransfer());
		enabledBox.setSelected(configuration.isEnabled());
	}

	/**
	 * Returns the characters of the input. A one-character input is first XORed with 0x21 before
	 * decode sees it.
	 */
	private static char[] toChars(String input) {
		char[] chars = input.toCharArray();
		if (chars.length == 1)
			chars[0] = ((char) (chars[0] ^ 0x21));
		return chars;
	}

	// Decodes an XOR-obfuscated string constant.
	private static String decode(char[] chars) {
		// Each character is XORed in place with a repeating five-value key picked by i % 5. For
		// example, i = 6 gives 6 % 5 = 1 and key 1, and i = 9 gives 4 and key 33. The passed array
		// itself is changed, and the interned result lets equal texts share one String.
		int length = chars.length;
		char[] result = chars;
		for (int i = 0; length > i; i++) {
			result[i] = ((char) (result[i] ^ (i % 5 == 0 ? 46 : i % 5 == 1 ? 1 : i % 5 == 2 ? 107 : i % 5 == 3 ? 54 : 33)));
		}
		return new String(result).intern();
	}
}
