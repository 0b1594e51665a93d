/*
 * Provides a connection form for a manager: host, port, password with confirmation, timeout in
 * minutes and a debug flag, plus an optional checkbox that is shown only when the constructor asks
 * for it. setConfiguration fills the fields from a ManagerConfiguration and getConfiguration
 * builds a new one from them. isCorrect checks the host, the password and its confirmation, so
 * callers consult it before reading the result. Host choices come from the locally known network
 * interfaces. The host box is editable, so any text may be entered as well.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.ManagerSettings;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

class ServerAliasSource extends ContextPanel implements Verifiable {


    /**
     * Decides both whether the optional checkbox is laid out and whether setOptionalSelected has
     * any effect.
     */
    private final boolean showOptional;
    private final JLabel hostLabel;
    private final JComboBox hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    private final JPasswordField confirmPasswordField;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JCheckBox optionalCheckBox;
    private final JCheckBox debugCheckBox;

    public ServerAliasSource(EventContext context, boolean showOptional) {
        super(context);
        this.showOptional = showOptional;

        hostLabel = new MarkedLabel();
        // Options are gathered during construction; getHostOptions needs only the context, which
        // super has already set.
        hostField = new JComboBox(getHostOptions());
        hostField.setEditable(true);
        portLabel = new JLabel();
        portSpinner = new PortSpinner(1, 65535);
        passwordLabel = new MarkedLabel();
        passwordField = new JPasswordField();
        confirmLabel = new MarkedLabel();
        confirmPasswordField = new JPasswordField();
        timeoutLabel = new JLabel();
        // The value is in minutes, and getConfiguration multiplies it by 60000.
        timeoutSpinner = new IntegerSpinner(1L, 60L, 1L, 2L);
        optionalCheckBox = new JCheckBox();
        debugCheckBox = new JCheckBox();

        setLabels();
        buildLayout();
    }

    public ManagerConfiguration getConfiguration() {
        // The confirmation field is not part of the result; only isCorrect compares it. A timeout
        // of 2 gives 120000 ms.
        return new ManagerConfiguration(hostField.getSelectedItem().toString(), portSpinner.getIntValue(), new String(passwordField.getPassword()), timeoutSpinner.getIntValue() * 60000L, debugCheckBox.isSelected());
    }

    public void setConfiguration(ManagerConfiguration configuration) {
        // With a null configuration every field keeps its current content.
        if (configuration == null) {
            return;
        }
        // The box is editable, so a host that is not among the options is still shown.
        hostField.setSelectedItem(configuration.getHost());
        portSpinner.setIntValue(configuration.getPort());
        passwordField.setText(configuration.getPassword());
        // Both fields get the same password, so the match check passes until the user edits one of
        // them.
        confirmPasswordField.setText(configuration.getPassword());
        // Truncates to whole minutes: 90000 ms shows as 1.
        timeoutSpinner.setIntValue((int) (configuration.getConnectionTimeout() / 60000L));
        debugCheckBox.setSelected(configuration.getDebug());
    }

    /**
     * When the box is hidden, setOptionalSelected leaves it alone, so this reports the checkbox's
     * initial state.
     */
    public boolean isOptionalSelected() {
        return optionalCheckBox.isSelected();
    }

    public void setOptionalSelected(boolean selected) {
        if (showOptional) {
            optionalCheckBox.setSelected(selected);
        }
    }

    /**
     * The checks run in order and stop at the first failure: a non-blank host, a non-empty
     * password, then equal passwords. A failure shows a notification carrying the exception's
     * message and moves focus to the component it names. Both password checks use one message
     * entry.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.isTrue((hostField.getSelectedItem().toString().trim().length() > 0), hostField, strings[7]);
            ComponentVerifier.notEmpty(passwordField, strings[8]);
            ComponentVerifier.isTrue(Arrays.equals(passwordField.getPassword(), confirmPasswordField.getPassword()), passwordField, strings[8]);
            return true;
        } catch (VerificationException ex) {
            new Notification(context, strings[6], ex.getMessage()).show();
            ex.getComponent().requestFocus();
            return false;
        }
    }

    private void setLabels() {
        hostLabel.setText(new StringResource(context, strings[16]).toString());
        portLabel.setText(new StringResource(context, strings[11]).toString());
        passwordLabel.setText(new StringResource(context, strings[12]).toString());
        confirmLabel.setText(new StringResource(context, strings[14]).toString());
        timeoutLabel.setText(new StringResource(context, strings[17]).toString());
        optionalCheckBox.setText(new StringResource(context, strings[15]).toString());
        debugCheckBox.setText(new StringResource(context, strings[13]).toString());
    }

    private void buildLayout() {
        // Column and row constraints come from the table; the later add calls pass per-component
        // constraints from it too.
        setLayout(new MigLayout("", strings[4], strings[2]));
        add(hostLabel);
        add(hostField, strings[0]);
        add(portLabel);
        add(portSpinner, strings[3]);
        add(passwordLabel);
        add(passwordField, strings[0]);
        add(confirmLabel);
        add(confirmPasswordField, strings[0]);
        // When enabled, the optional row sits between the password rows and the timeout row.
        if (showOptional) {
            add(optionalCheckBox, strings[5]);
        }
        add(timeoutLabel);
        add(timeoutSpinner, strings[3]);
        add(debugCheckBox, strings[1]);
    }

    /**
     * The TreeSet sorts the addresses and drops duplicates, and one fixed entry from the table is
     * always added. Any Throwable, including a failure to load the settings, yields a one-entry
     * fallback array instead.
     */
    public String[] getHostOptions() {
        int mode = ConfigFlags.mode;
        try {
            NetworkInterfaceInfo[] nifs = ManagerSettings.load(context).getNetworkInterfaces();
            Set options = new TreeSet();
            options.add(strings[10]);
            for (NetworkInterfaceInfo nif : nifs) {
                options.addAll(Arrays.asList(nif.getAddresses()));
                // a set mode flag stops after the first interface
                if (mode != 0) break;
            }
            return (String[]) options.toArray(new String[options.size()]);
        } catch (Throwable ex) {
            return new String[]{strings[9]};
        }
    }


    /**
     * Holds the layout constraints, resource keys and fallback host entries indexed above, each
     * computed once when the class loads.
     */
    private static final String[] strings = {decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    /**
     * Only one-character inputs are changed before decode. The array is a fresh copy, so decode
     * may overwrite it.
     */
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xa;
        }
        return chars;
    }

    // XORs each character with a key repeating every five positions
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal results share one String instance.
        return new String(chars).intern();
    }
}
