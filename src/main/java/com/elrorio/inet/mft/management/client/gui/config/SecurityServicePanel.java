/*
 * Edits a security service configuration through two checkbox-gated option rows placed above an IP
 * access rule panel. The constructor builds the widgets, sets their texts and lays them out, and
 * only then copies the given configuration into them. getConfiguration reads them back into a new
 * configuration object. The configuration holds milliseconds, but the panel shows the
 * authentication timeout in seconds and the lockout in minutes, converting both ways with the two
 * unit constants. An unchecked row stands for a null value in the configuration.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.IpAccessRulePanel;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class SecurityServicePanel extends ContextPanel {

    /**
     * Milliseconds per minute, used for the lockout time: 2 on the spinner becomes 120000.
     */
    private static final long MINUTE_MILLIS = 60000L;
    private static final long SECOND_MILLIS = 1000L;

    private final JCheckBox authTimeoutCheckBox;
    private final IntegerSpinner authTimeoutSpinner;
    private final JLabel authTimeoutLabel;
    private final JCheckBox maxAttemptsCheckBox;
    private final IntegerSpinner maxAttemptsSpinner;
    private final JLabel maxAttemptsLabel;
    /**
     * This spinner has no checkbox of its own and is gated and read together with the maximum
     * attempts row.
     */
    private final IntegerSpinner lockoutSpinner;
    private final JLabel lockoutLabel;
    private final IpAccessRulePanel rulesPanel;

    SecurityServicePanel(EventContext context, SecurityServiceConfiguration configuration) {
        super(context);

        authTimeoutCheckBox = new JCheckBox();
        authTimeoutSpinner = new IntegerSpinner(1L, 10L, 1L, 1L);
        authTimeoutLabel = new JLabel();
        // Links the checkbox to the spinner so the box gates the row; the controller object itself
        // is not kept.
        new EnablingController(authTimeoutCheckBox, authTimeoutSpinner);
        maxAttemptsCheckBox = new JCheckBox();
        // The last argument, 3, matches the value setConfiguration falls back to when no attempt
        // limit is set.
        maxAttemptsSpinner = new IntegerSpinner(1L, 10L, 1L, 3L);
        maxAttemptsLabel = new JLabel();
        lockoutSpinner = new IntegerSpinner(1L, 10L, 1L, 1L);
        lockoutLabel = new JLabel();
        new EnablingController(maxAttemptsCheckBox, maxAttemptsSpinner, lockoutSpinner);
        // Rules are passed in only here; setConfiguration never touches them, and later they are
        // read back only through rulesPanel.getRules().
        rulesPanel = new IpAccessRulePanel(this.context, configuration.getRules());

        setLabels();
        buildLayout();

        // Must run after the components above exist, since it writes into them.
        setConfiguration(configuration);
    }

    /**
     * Example: timeout checked with 5 on the spinner gives 5000 ms, and unchecked gives null. The
     * lockout is sent only when the attempts box is checked, even though its spinner always holds
     * a value. The last argument is always null.
     */
    public SecurityServiceConfiguration getConfiguration() {
        return new SecurityServiceConfiguration(rulesPanel.getRules(), (authTimeoutCheckBox.isSelected()) ? new Long(authTimeoutSpinner.getLongValue() * SECOND_MILLIS) : null, (maxAttemptsCheckBox.isSelected()) ? new Integer(maxAttemptsSpinner.getIntValue()) : null, (maxAttemptsCheckBox.isSelected()) ? new Long(lockoutSpinner.getLongValue() * MINUTE_MILLIS) : null, null);
    }

    public String toString() {
        return new StringResource(context, strings[3]).toString();
    }

    /**
     * Even for a null value the spinner is given a fallback (1 second, 3 attempts, 1 minute) for
     * when the box is checked later. Integer division truncates, so 1500 ms shows as 1 second.
     */
    private void setConfiguration(SecurityServiceConfiguration configuration) {
        authTimeoutCheckBox.setSelected((configuration.getAuthenticationTimeout() != null));
        authTimeoutSpinner.setLongValue((configuration.getAuthenticationTimeout() != null) ? configuration.getAuthenticationTimeout() / SECOND_MILLIS : 1L);
        maxAttemptsCheckBox.setSelected((configuration.getMaxAuthenticationAttempts() != null));
        maxAttemptsSpinner.setIntValue((configuration.getMaxAuthenticationAttempts() != null) ? configuration.getMaxAuthenticationAttempts() : 3);
        lockoutSpinner.setLongValue((configuration.getMaxAuthenticationTimeout() != null) ? configuration.getMaxAuthenticationTimeout() / MINUTE_MILLIS : 1L);
    }

    private void setLabels() {
        authTimeoutCheckBox.setText(new StringResource(context, strings[9]).toString());
        authTimeoutLabel.setText(new StringResource(context, strings[10]).toString());
        maxAttemptsCheckBox.setText(new StringResource(context, strings[7]).toString());
        maxAttemptsLabel.setText(new StringResource(context, strings[6]).toString());
        lockoutLabel.setText(new StringResource(context, strings[8]).toString());
    }

    private void buildLayout() {
        setLayout(new BorderLayout());
        add(createOptionsPanel(), strings[4]);
        add(rulesPanel, strings[5]);
    }

    /**
     * The second row keeps the attempts and lockout controls in one sub-panel so they sit side by
     * side after one checkbox.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new MigLayout("", strings[2], strings[1]));
        panel.add(authTimeoutCheckBox);
        panel.add(UITools.createPanel(new JComponent[]{authTimeoutSpinner, authTimeoutLabel}), strings[0]);
        panel.add(maxAttemptsCheckBox);
        panel.add(UITools.createPanel(new JComponent[]{maxAttemptsSpinner, maxAttemptsLabel, lockoutSpinner, lockoutLabel}), strings[0]);
        return panel;
    }

    /**
     * Holds the resource keys and layout constraints the methods above index into, each computed
     * once when the class loads.
     */
    private static final String[] strings = {decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    /**
     * Only a one-character input is changed here, before decode changes it again. Other lengths
     * pass through unchanged. toCharArray gives a new array, so decode may overwrite it in place.
     */
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x77;
        }
        return chars;
    }

    // XORs each character with a key repeating every five positions
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal results share one String instance.
        return new String(chars).intern();
    }
}
