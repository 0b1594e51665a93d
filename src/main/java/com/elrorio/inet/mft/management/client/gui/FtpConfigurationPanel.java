/*
 * Shows one FtpConfiguration in a scrollable form covering timeouts, redirection IP, port range,
 * welcome message, cipher suites, client-auth and blocking flags, SSL shutdown flags and socket
 * buffer sizes. The constructor picks the configuration from the given array, falling back to one
 * loaded through ConfigurationFetcher. A freshly loaded configuration supplies the full cipher
 * suite list. It then builds the widgets, sets their texts, lays them out and copies the
 * configuration into them with populateFields. toConfiguration goes the other way, converting
 * minutes to milliseconds and kilobytes to bytes. validateFields checks the IP text and the port
 * order before the result is used. Keys, messages, layout constraints and the class name all come
 * from the static texts table by index.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.inet.util.PortRange;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.ListPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class FtpConfigurationPanel extends ContextPanel {

    /**
     * The configuration that populateFields copies into the widgets; reset replaces it with the
     * current widget state.
     */
    private FtpConfiguration configuration;
    private final JLabel commandTimeoutLabel;
    private final IntegerSpinner commandTimeoutSpinner;
    private final JLabel commandTimeoutUnitLabel;
    private final JLabel dataTimeoutLabel;
    private final IntegerSpinner dataTimeoutSpinner;
    private final JLabel dataTimeoutUnitLabel;
    private final JLabel redirectionIpLabel;
    private final JTextField redirectionIpField;
    private final JLabel portRangeLabel;
    private final PortSpinner lowerPortSpinner;
    private final JLabel portRangeSeparatorLabel;
    private final PortSpinner upperPortSpinner;
    private final JLabel welcomeMessageLabel;
    private final JTextArea welcomeMessageArea;
    private final JLabel cipherSuitesLabel;
    private final ListPanel cipherSuitesList;
    private final JCheckBox commandNeedClientAuthBox;
    private final JCheckBox dataNeedClientAuthBox;
    private final JCheckBox blockBounceAttackBox;
    private final JCheckBox blockPasvAttackBox;
    private final JCheckBox shutdownSslBox;
    private final JCheckBox shutdownDataSslBox;
    private final JCheckBox receiveBufferBox;
    private final IntegerSpinner receiveBufferSpinner;
    private final JLabel receiveBufferUnitLabel;
    private final JCheckBox sendBufferBox;
    private final IntegerSpinner sendBufferSpinner;
    private final JLabel sendBufferUnitLabel;

    /**
     * Regular expression that a non-empty redirection IP must match in full; it is compiled anew
     * on each validateFields call.
     */
    private static final String redirectionIpPattern;
    private static final String welcomeMessageKey;
    private static final String separatorKey;
    private static final int textColumns = 20;
    private static final int textRows = 3;
    /**
     * The buffer spinners show kilobytes while the configuration stores bytes: 256 in a spinner
     * becomes 262144.
     */
    private final int bytesPerKilobyte = 1024;

    /**
     * Resolved from texts[5] on first use and shared by the constructor and findConfiguration.
     */
    static Class ftpConfigurationClass;
    /**
     * By index: 0 is the panel's display text, 1 to 4 are messages, 5 is the configuration class
     * name, 6 is the BorderLayout position, 7 to 12 are MigLayout constraints and 13 to 31 are
     * label resource keys.
     */
    private static final String[] texts;

    static {
        // Every slot from 0 to 31 is filled here, before any instance can read texts.
        String[] values = new String[32];
        separatorKey = decodeChars(toXorChars(""));
        redirectionIpPattern = decodeChars(toXorChars(""));
        welcomeMessageKey = decodeChars(toXorChars(""));
        values[0] = decodeChars(toXorChars(""));
        values[1] = decodeChars(toXorChars(""));
        values[2] = decodeChars(toXorChars(""));
        values[3] = decodeChars(toXorChars(""));
        values[4] = decodeChars(toXorChars(""));
        values[5] = decodeChars(toXorChars(""));
        values[6] = decodeChars(toXorChars(""));
        values[7] = decodeChars(toXorChars(""));
        values[8] = decodeChars(toXorChars(""));
        values[9] = decodeChars(toXorChars(""));
        values[10] = decodeChars(toXorChars(""));
        values[11] = decodeChars(toXorChars(""));
        values[12] = decodeChars(toXorChars(""));
        values[13] = decodeChars(toXorChars(""));
        values[14] = decodeChars(toXorChars(""));
        values[15] = decodeChars(toXorChars(""));
        values[16] = decodeChars(toXorChars(""));
        values[17] = decodeChars(toXorChars(""));
        values[18] = decodeChars(toXorChars(""));
        values[19] = decodeChars(toXorChars(""));
        values[20] = decodeChars(toXorChars(""));
        values[21] = decodeChars(toXorChars(""));
        values[22] = decodeChars(toXorChars(""));
        values[23] = decodeChars(toXorChars(""));
        values[24] = decodeChars(toXorChars(""));
        values[25] = decodeChars(toXorChars(""));
        values[26] = decodeChars(toXorChars(""));
        values[27] = decodeChars(toXorChars(""));
        values[28] = decodeChars(toXorChars(""));
        values[29] = decodeChars(toXorChars(""));
        values[30] = decodeChars(toXorChars(""));
        values[31] = decodeChars(toXorChars(""));
        texts = values;
    }

    public FtpConfigurationPanel(EventContext context, Configuration[] configurations) throws Throwable {
        super(context);
        configuration = findConfiguration(configurations);
        // A separate load is made even when a configuration was found, and its cipher suites
        // become the choices in the list.
        FtpConfiguration defaultConfiguration = (FtpConfiguration) new ConfigurationFetcher(this.context).load().findConfiguration(ftpConfigurationClass == null ? (ftpConfigurationClass = classForName(texts[5])) : ftpConfigurationClass);
        commandTimeoutLabel = new JLabel();
        // Timeout spinners count whole minutes, as toConfiguration and populateFields convert by
        // 60000.
        commandTimeoutSpinner = new IntegerSpinner(0L, 60L, 1L, 5L);
        commandTimeoutUnitLabel = new JLabel();
        dataTimeoutLabel = new JLabel();
        dataTimeoutSpinner = new IntegerSpinner(0L, 60L, 1L, 1L);
        dataTimeoutUnitLabel = new JLabel();
        redirectionIpLabel = new JLabel();
        redirectionIpField = new JTextField();
        portRangeLabel = new JLabel();
        // A lower bound of 0 stands for no port range: populateFields shows 0 when the range is
        // null, and toConfiguration then stores none.
        lowerPortSpinner = new PortSpinner(0L, 65535L, 0);
        portRangeSeparatorLabel = new JLabel();
        upperPortSpinner = new PortSpinner(0L, 65535L, 0);
        welcomeMessageLabel = new JLabel();
        // This starting text is replaced by the stored welcome message when populateFields runs at
        // the end of the constructor.
        welcomeMessageArea = new JTextArea(new StringResource(this.context, welcomeMessageKey).toString() + " " + new StringResource(this.context, separatorKey).toString(), textRows, textColumns);
        cipherSuitesLabel = new JLabel();
        cipherSuitesList = new ListPanel(this.context, defaultConfiguration.getCipherSuites());
        new MinSelectionListener(cipherSuitesList.getList(), this.context);
        commandNeedClientAuthBox = new JCheckBox();
        dataNeedClientAuthBox = new JCheckBox();
        blockBounceAttackBox = new JCheckBox();
        blockPasvAttackBox = new JCheckBox();
        // Starts checked, but populateFields overwrites it from the configuration.
        shutdownSslBox = new JCheckBox("", true);
        shutdownDataSslBox = new JCheckBox();
        receiveBufferBox = new JCheckBox();
        // When no buffer size is stored, populateFields sets this spinner to 64.
        receiveBufferSpinner = new IntegerSpinner(64L, 1024L, 64L);
        receiveBufferUnitLabel = new JLabel();
        new EnablingController(receiveBufferBox, receiveBufferSpinner);
        sendBufferBox = new JCheckBox();
        sendBufferSpinner = new IntegerSpinner(64L, 1024L, 64L);
        sendBufferUnitLabel = new JLabel();
        new EnablingController(sendBufferBox, sendBufferSpinner);
        // Texts and layout need every widget to exist, and populateFields needs both the widgets
        // and the configuration chosen above.
        applyLabelTexts();
        buildLayout();
        populateFields();
    }

    public FtpConfiguration toConfiguration() {
        // The local builds a new object and leaves the stored configuration field untouched.
        FtpConfiguration configuration = new FtpConfiguration();
        configuration.setWelcomeMessage(welcomeMessageArea.getText());
        configuration.setRedirectionIp(redirectionIpField.getText());
        // Minutes become milliseconds: 5 becomes 300000.
        configuration.setCommandConnectionTimeout(commandTimeoutSpinner.getLongValue() * 60000L);
        configuration.setDataConnectionTimeout(dataTimeoutSpinner.getLongValue() * 60000L);
        // A range is stored only when the lower bound is non-zero: lower 0 with upper 2000 stores
        // no range at all.
        if (lowerPortSpinner.getIntValue() != 0) {
            configuration.setPortRange(new PortRange(lowerPortSpinner.getIntValue(), upperPortSpinner.getIntValue()));
        }
        configuration.setShutdownSsl(shutdownSslBox.isSelected());
        configuration.setShutdownDataSsl(shutdownDataSslBox.isSelected());
        configuration.setCommandNeedClientAuth(commandNeedClientAuthBox.isSelected());
        configuration.setDataNeedClientAuth(dataNeedClientAuthBox.isSelected());
        configuration.setBlockBounceAttack(blockBounceAttackBox.isSelected());
        configuration.setBlockPasvAttack(blockPasvAttackBox.isSelected());
        configuration.setCipherSuites(cipherSuitesList.getSelectedElements());
        // An unchecked box stores null; a checked box with 128 stores 131072 bytes.
        configuration.setReceiveBufferSize(receiveBufferBox.isSelected() ? new Integer(receiveBufferSpinner.getIntValue() * bytesPerKilobyte) : null);
        configuration.setSendBufferSize(sendBufferBox.isSelected() ? new Integer(sendBufferSpinner.getIntValue() * bytesPerKilobyte) : null);
        return configuration;
    }

    public void reset() {
        // Captures the current widget values as the stored configuration, so a later
        // populateFields shows them again.
        configuration = toConfiguration();
    }

    public void populateFields() {
        // Integer division truncates to whole minutes: 90000 ms shows as 1.
        commandTimeoutSpinner.setLongValue(configuration.getCommandConnectionTimeout() / 60000L);
        dataTimeoutSpinner.setLongValue(configuration.getDataConnectionTimeout() / 60000L);
        redirectionIpField.setText(configuration.getRedirectionIp());
        PortRange portRange = configuration.getPortRange();
        // A null range shows 0 in both spinners, which toConfiguration reads back as no range.
        lowerPortSpinner.setIntValue(portRange != null ? portRange.getLowerBound() : 0);
        upperPortSpinner.setIntValue(portRange != null ? portRange.getUpperBound() : 0);
        welcomeMessageArea.setText(configuration.getWelcomeMessage());
        commandNeedClientAuthBox.setSelected(configuration.getCommandNeedClientAuth());
        dataNeedClientAuthBox.setSelected(configuration.getDataNeedClientAuth());
        blockBounceAttackBox.setSelected(configuration.getBlockBounceAttack());
        blockPasvAttackBox.setSelected(configuration.getBlockPasvAttack());
        shutdownSslBox.setSelected(configuration.getShutdownSsl());
        shutdownDataSslBox.setSelected(configuration.getShutdownDataSsl());
        cipherSuitesList.setSelectedElements(configuration.getCipherSuites());
        receiveBufferBox.setSelected(configuration.getReceiveBufferSize() != null);
        // A stored size is shown in whole kilobytes, truncated: 100000 bytes shows as 97.
        receiveBufferSpinner.setIntValue(configuration.getReceiveBufferSize() != null ? configuration.getReceiveBufferSize().intValue() / bytesPerKilobyte : 64);
        sendBufferBox.setSelected(configuration.getSendBufferSize() != null);
        sendBufferSpinner.setIntValue(configuration.getSendBufferSize() != null ? configuration.getSendBufferSize().intValue() / bytesPerKilobyte : 64);
    }

    public boolean validateFields() {
        String text = redirectionIpField.getText();
        try {
            // An empty IP field skips the pattern check.
            if (text.length() > 0) {
                ComponentVerifier.isTrue(Pattern.compile(redirectionIpPattern).matcher(text).matches(), redirectionIpField, texts[3]);
            }
            // Both spinners at 0 pass; a lower bound of 3000 with an upper bound of 2000 fails.
            // This check runs after the IP check, so only the first failure is reported.
            ComponentVerifier.isTrue(lowerPortSpinner.getIntValue() <= upperPortSpinner.getIntValue(), lowerPortSpinner, texts[1]);
            return true;
        } catch (VerificationException e) {
            // The notification uses texts[2] as its title and the exception's message as its text;
            // focus then moves to the component named by the exception, and the caller gets false.
            new Notification(context, texts[2], e.getMessage(), Notification.ERROR).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        // Returns the fixed text texts[0] no matter what the fields hold.
        return texts[0];
    }

    private FtpConfiguration findConfiguration(Configuration[] configurations) throws Throwable {
        // Takes the entry of the given array that ObjectFinder matches with a
        // ClassEqualityCriterion on the cached configuration class.
        FtpConfiguration found = (FtpConfiguration) new ObjectFinder(new ClassEqualityCriterion(ftpConfigurationClass == null
                ? (ftpConfigurationClass = classForName(texts[5])) : ftpConfigurationClass)).find(configurations);
        if (found == null) {
            // Falls back to a freshly loaded configuration when the array has no match.
            found = (FtpConfiguration) new ConfigurationFetcher(context).load().findConfiguration(ftpConfigurationClass == null ? (ftpConfigurationClass = classForName(texts[5])) : ftpConfigurationClass);
        }
        if (found == null) {
            // With no configuration from either source, construction fails with the texts[4]
            // message.
            throw new Exception(texts[4]);
        }
        return found;
    }

    private void applyLabelTexts() {
        // Each text is looked up through StringResource with the key at the noted index of texts.
        commandTimeoutLabel.setText(new StringResource(context, texts[20]).toString());
        commandTimeoutUnitLabel.setText(new StringResource(context, texts[23]).toString());
        dataTimeoutLabel.setText(new StringResource(context, texts[18]).toString());
        dataTimeoutUnitLabel.setText(new StringResource(context, texts[31]).toString());
        redirectionIpLabel.setText(new StringResource(context, texts[21]).toString());
        portRangeLabel.setText(new StringResource(context, texts[22]).toString());
        // The trailing space separates the separator text from the upper port spinner.
        portRangeSeparatorLabel.setText(new StringResource(context, texts[25]).toString() + " ");
        welcomeMessageLabel.setText(new StringResource(context, texts[19]).toString());
        commandNeedClientAuthBox.setText(new StringResource(context, texts[13]).toString());
        dataNeedClientAuthBox.setText(new StringResource(context, texts[27]).toString());
        blockBounceAttackBox.setText(new StringResource(context, texts[16]).toString());
        blockPasvAttackBox.setText(new StringResource(context, texts[26]).toString());
        shutdownSslBox.setText(new StringResource(context, texts[29]).toString());
        shutdownDataSslBox.setText(new StringResource(context, texts[17]).toString());
        cipherSuitesLabel.setText(new StringResource(context, texts[14]).toString());
        receiveBufferBox.setText(new StringResource(context, texts[28]).toString());
        receiveBufferUnitLabel.setText(new StringResource(context, texts[15]).toString());
        sendBufferBox.setText(new StringResource(context, texts[30]).toString());
        sendBufferUnitLabel.setText(new StringResource(context, texts[24]).toString());
    }

    private void buildLayout() {
        setLayout(new BorderLayout());
        // The form is wrapped in a scroll pane and placed with the constraint held in texts[6].
        add(new JScrollPane(createFieldsPanel()), texts[6]);
        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel createFieldsPanel() {
        // Column constraints come from texts[11] and row constraints from texts[10].
        JPanel panel = new JPanel(new MigLayout("", texts[11], texts[10]));
        // Labels and their components are added in pairs, so the order of these calls sets the
        // order of rows. texts[7] goes with composite rows, texts[12] with text inputs, texts[9]
        // with the list and texts[8] with checkboxes.
        panel.add(commandTimeoutLabel);
        panel.add(UITools.createPanel(new JComponent[]{commandTimeoutSpinner, commandTimeoutUnitLabel}), texts[7]);
        panel.add(dataTimeoutLabel);
        panel.add(UITools.createPanel(new JComponent[]{dataTimeoutSpinner, dataTimeoutUnitLabel}), texts[7]);
        panel.add(sendBufferBox);
        panel.add(UITools.createPanel(new JComponent[]{sendBufferSpinner, sendBufferUnitLabel}), texts[7]);
        panel.add(receiveBufferBox);
        panel.add(UITools.createPanel(new JComponent[]{receiveBufferSpinner, receiveBufferUnitLabel}), texts[7]);
        panel.add(redirectionIpLabel);
        panel.add(redirectionIpField, texts[12]);
        panel.add(portRangeLabel);
        panel.add(UITools.createPanel(new JComponent[]{lowerPortSpinner, portRangeSeparatorLabel, upperPortSpinner}), texts[7]);
        panel.add(welcomeMessageLabel);
        panel.add(new JScrollPane(welcomeMessageArea), texts[12]);
        panel.add(cipherSuitesLabel, texts[7]);
        // The list's own border is removed, so only the border set in buildLayout frames the form.
        cipherSuitesList.setBorder(null);
        panel.add(cipherSuitesList, texts[9]);
        panel.add(commandNeedClientAuthBox, texts[8]);
        panel.add(dataNeedClientAuthBox, texts[8]);
        panel.add(blockBounceAttackBox, texts[8]);
        panel.add(blockPasvAttackBox, texts[8]);
        panel.add(shutdownSslBox, texts[8]);
        panel.add(shutdownDataSslBox, texts[8]);
        return panel;
    }

    /**
     * Turns the checked exception into an error so the lazy lookups can sit inside expressions.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Applies the extra XOR step used for strings shorter than two characters.
    private static char[] toXorChars(final String s)
    {
        char[] c = s.toCharArray();
        // Empty and longer arrays pass through untouched.
        if(c.length == 1)
        {
            c[0] ^= 0x55;
        }
        return c;
    }

    // Decodes an obfuscated string by XOR-ing each char with a five-value key cycle.
    private static String decodeChars(final char[] encoded)
    {
        for(int i = 0; i < encoded.length; i++)
        {
            // The key is picked by position modulo 5; for example, index 9 uses the default case.
            switch(i % 5)
            {
                case 0:
                    encoded[i] ^= 5;
                    break;
                case 1:
                    encoded[i] ^= 78;
                    break;
                case 2:
                    encoded[i] ^= 79;
                    break;
                case 3:
                    encoded[i] ^= 103;
                    break;
                default:
                    encoded[i] ^= 85;
            }
        }

        // The passed array is changed in place before it is wrapped and interned.
        return new String(encoded).intern();
    }

}
