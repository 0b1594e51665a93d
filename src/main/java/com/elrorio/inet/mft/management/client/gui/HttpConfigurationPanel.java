/*
 * Swing panel that edits an HttpConfiguration: logo image, language property sets, auto-logout and
 * cancel timeouts, display flags, redirection URL and connection timeout. The constructor picks
 * the HttpConfiguration out of the given array, or falls back on a default loaded through
 * ConfigurationFetcher. It then builds the components, labels them, lays them out and copies the
 * configuration into them with populateFields. buildConfiguration reads the widgets back into a
 * new HttpConfiguration, converting minutes and seconds to milliseconds, and updateConfiguration
 * keeps that result as the current configuration. Package-level static helpers give the panel's
 * listeners and actions access to its private state.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.ImageFileChooser;
import com.elrorio.util.gui.tools.LoadDataAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

class HttpConfigurationPanel extends ContextPanel {

    /**
     * Java runs this initializer after super(context) returns, so context is usable here. The
     * value is the fallback used by findConfiguration and is also exposed to collaborators through
     * getDefaultConfiguration.
     */
    private final HttpConfiguration defaultConfiguration = (HttpConfiguration) new ConfigurationFetcher(context).load().findConfiguration(httpConfigurationClass == null ? (httpConfigurationClass = loadClass(strings[8])) : httpConfigurationClass);
    private HttpConfiguration configuration;
    /**
     * Raw bytes of the logo currently shown. setLogo keeps them in step with the preview, and
     * buildConfiguration writes them into the result.
     */
    private byte[] logoBytes;

    private final JLabel logoCaption;
    private final JLabel logoPreview;
    private final JButton loadLogoButton;

    private final JLabel languagesLabel;
    private final JComboBox languageCombo;
    private final JButton removeLanguageButton;
    private final JButton addLanguageButton;
    private final PropertiesTableModel languageTableModel;
    private final JTable languageTable;

    private final JCheckBox autoLogoutCheck;
    private final IntegerSpinner autoLogoutMinutes;
    private final JLabel autoLogoutMinutesLabel;
    private final IntegerSpinner cancelTimeoutSeconds;
    private final JLabel cancelTimeoutLabel;

    private final JCheckBox showButtonsShortcutsCheck;
    private final JCheckBox showLoginInfoCheck;
    private final JCheckBox showAccountLinkCheck;
    private final JCheckBox showTransferTypeCheck;

    private final JLabel redirectionLabel;
    private final JTextField redirectionField;


    private final JLabel connectionTimeoutLabel;
    private final IntegerSpinner connectionTimeoutSpinner;

    public HttpConfigurationPanel(EventContext context, Configuration[] configurations) throws Throwable {
        super(context);
        // Construction fails if no default was found, since findConfiguration relies on it as the
        // fallback.
        Assert.notNull(defaultConfiguration);

        configuration = findConfiguration(configurations);

        languagesLabel = new JLabel();
        languageCombo = new JComboBox();
        languageCombo.setRenderer(new TaggedPropertiesRenderer(this.context));
        languageCombo.addItemListener(new StateChangeListener(this));
        removeLanguageButton = new JButton(new LocaleAddAction(this.context, languageCombo));
        // Starts disabled; loadLanguages enables it once the combo holds at least one language.
        removeLanguageButton.setEnabled(false);
        addLanguageButton = new JButton(new ControllerAction2(this.context, this));
        languageTableModel = new PropertiesTableModel(this.context);
        languageTable = new JTable(languageTableModel);


        logoCaption = new JLabel();
        logoPreview = new JLabel();
        loadLogoButton = new JButton(createLoadLogoAction());


        autoLogoutCheck = new JCheckBox();
        // Auto-logout is set in minutes, from 1 to 60 in steps of 1. The cancel timeout is set in
        // seconds, from 10 to 60 in steps of 10.
        autoLogoutMinutes = new IntegerSpinner(1L, 60L, 1L);
        autoLogoutMinutesLabel = new JLabel();
        cancelTimeoutSeconds = new IntegerSpinner(10L, 60L, 10L);
        cancelTimeoutLabel = new JLabel();


        connectionTimeoutLabel = new JLabel();
        // Connection timeout in seconds, from 1 to 1000; the configuration stores it in
        // milliseconds.
        connectionTimeoutSpinner = new IntegerSpinner(1L, 1000L);

        showButtonsShortcutsCheck = new JCheckBox();
        showLoginInfoCheck = new JCheckBox();
        showAccountLinkCheck = new JCheckBox();
        showTransferTypeCheck = new JCheckBox();

        redirectionLabel = new JLabel();
        redirectionField = new JTextField();

        // populateFields comes last because it fills the combo, table and spinners that the steps
        // before it created, labelled and placed.
        configureTable();
        setLabelTexts();
        layoutComponents();
        populateFields();
    }

    public HttpConfiguration buildConfiguration() {
        HttpConfiguration result = new HttpConfiguration();
        // The logo comes from logoBytes, not from the preview label.
        result.setLogo(new ByteArrayShell(logoBytes));
        // Languages are copied in the combo model's order, which is the tag order set by
        // loadLanguages.
        TaggedProperties[] languages = new TaggedProperties[languageCombo.getModel().getSize()];
        for (int i = 0; i < languages.length; i++) {
            languages[i] = (TaggedProperties) languageCombo.getModel().getElementAt(i);
        }
        result.setLanguages(languages);

        // With the box unchecked, no AutoLogoutTimeout is set on the result. Example: 5 minutes
        // and 30 seconds become 300000 ms and 30000 ms.
        if (autoLogoutCheck.isSelected())
            result.setAutoLogoutTimeout(new AutoLogoutTimeout(autoLogoutMinutes.getLongValue() * 60000L, cancelTimeoutSeconds.getLongValue() * 1000L));

        result.setShowButtonsShortcuts(showButtonsShortcutsCheck.isSelected());
        result.setShowLoginInfo(showLoginInfoCheck.isSelected());
        result.setShowAccountLink(showAccountLinkCheck.isSelected());
        result.setRedirectionUrl(redirectionField.getText());
        // Seconds to milliseconds: a spinner value of 30 stores 30000.
        result.setConnectionTimeout(connectionTimeoutSpinner.getLongValue() * 1000L);
        result.setShowTransferType(showTransferTypeCheck.isSelected());
        return result;
    }

    public void updateConfiguration() {
        // Replaces the stored configuration with the widget values; the widgets themselves are not
        // refreshed.
        configuration = buildConfiguration();
    }

    public void populateFields() {
        setLogo(configuration.getLogoBytes());

        loadLanguages(configuration);

        AutoLogoutTimeout timeout = configuration.getAutoLogoutTimeout();
        if (timeout != null) {
            autoLogoutCheck.setSelected(true);
            // Integer division truncates: 90000 ms shows as 1 minute, so the leftover 30 seconds
            // are lost on the next buildConfiguration.
            autoLogoutMinutes.setLongValue(timeout.getValue() / 60000L);
            cancelTimeoutSeconds.setLongValue(timeout.getCancelTimeout() / 1000L);
        } else {
            // Only the check box is cleared; the spinners keep whatever values they held before.
            autoLogoutCheck.setSelected(false);
        }

        showButtonsShortcutsCheck.setSelected(configuration.getShowButtonsShortcuts());
        showLoginInfoCheck.setSelected(configuration.getShowLoginInfo());
        showAccountLinkCheck.setSelected(configuration.getShowAccountLink());
        redirectionField.setText(configuration.getRedirectionUrl());
        // Milliseconds back to seconds with truncation, so 1500 ms shows as 1 second.
        connectionTimeoutSpinner.setLongValue(configuration.getConnectionTimeout() / 1000L);
        showTransferTypeCheck.setSelected(configuration.getShowTransferType());
    }

    public String toString() {
        // Returns a localized caption from StringResource instead of the default object text.
        return new StringResource(context, strings[25]).toString();
    }

    private HttpConfiguration findConfiguration(Configuration[] configurations) throws Throwable {
        // Searches the array with a ClassEqualityCriterion on the cached HttpConfiguration class;
        // when nothing matches, the default configuration is used.
        ObjectFinder finder = new ObjectFinder(new ClassEqualityCriterion(httpConfigurationClass == null
                ? (httpConfigurationClass = loadClass(strings[8])) : httpConfigurationClass));
        HttpConfiguration result = (HttpConfiguration) finder.find(configurations);
        if (result == null) {
            result = defaultConfiguration;
        }
        return result;
    }

    private void configureTable() {
        languageTable.putClientProperty(strings[9], Boolean.TRUE);
        // Single selection with fixed column order. The preferred widths of 5 and 15 only set the
        // columns' starting proportions, and the minimum width of 5 keeps either column from
        // collapsing.
        languageTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        languageTable.setIntercellSpacing(new Dimension(0, 0));
        languageTable.getTableHeader().setReorderingAllowed(false);
        languageTable.getColumnModel().getColumn(0).setMinWidth(5);
        languageTable.getColumnModel().getColumn(0).setPreferredWidth(5);
        languageTable.getColumnModel().getColumn(1).setMinWidth(5);
        languageTable.getColumnModel().getColumn(1).setPreferredWidth(15);
    }

    private LoadDataAction createLoadLogoAction() {
        LoadLogoListener handler = new LoadLogoListener(this);
        // This notification is handed to LoadDataAction as its error message. Loaded bytes reach
        // the panel through LoadLogoListener.
        Notification failure = new Notification(context, strings[22], strings[24], JOptionPane.ERROR_MESSAGE);

        return new LoadDataAction(context, strings[23], handler, createFileChooser(), failure);
    }

    private JFileChooser createFileChooser() {
        // The chooser's title is a localized string.
        return new ImageFileChooser(new StringResource(context, strings[10]).toString());
    }

    private void setLabelTexts() {
        languagesLabel.setText(new StringResource(context, strings[19]).toString());

        logoCaption.setText(new StringResource(context, strings[12]).toString());

        autoLogoutCheck.setText(new StringResource(context, strings[20]).toString());
        autoLogoutMinutesLabel.setText(new StringResource(context, strings[14]).toString());
        cancelTimeoutLabel.setText(new StringResource(context, strings[21]).toString());

        showButtonsShortcutsCheck.setText(new StringResource(context, strings[15]).toString());
        showLoginInfoCheck.setText(new StringResource(context, strings[13]).toString());
        showAccountLinkCheck.setText(new StringResource(context, strings[11]).toString());
        showTransferTypeCheck.setText(new StringResource(context, strings[18]).toString());


        redirectionLabel.setText(new StringResource(context, strings[16]).toString());
        connectionTimeoutLabel.setText(new StringResource(context, strings[17]).toString());
    }

    private void layoutComponents() {
        // Created only for its side effect of linking autoLogoutCheck to the two spinners; the
        // instance is not kept.
        new EnablingController(autoLogoutCheck, autoLogoutMinutes, cancelTimeoutSeconds);

        // The MigLayout column and row constraints, and the constraints passed with each add
        // below, come from the strings table.
        setLayout(new MigLayout("", strings[2], strings[4]));

        add(connectionTimeoutLabel);
        add(connectionTimeoutSpinner, strings[6]);

        add(logoCaption);

        // The preview scrolls inside a 150x70 preferred area, so a large image does not stretch
        // the panel.
        JScrollPane logoScroll = new JScrollPane(logoPreview);
        logoScroll.setPreferredSize(new Dimension(150, 70));

        add(logoScroll);
        add(loadLogoButton, strings[6]);

        add(redirectionLabel);
        add(redirectionField, strings[7]);

        add(languagesLabel);
        add(languageCombo, strings[5]);
        add(removeLanguageButton, strings[5]);
        add(addLanguageButton, strings[6]);
        add(new JScrollPane(languageTable), strings[0]);
        add(showButtonsShortcutsCheck, strings[3]);
        add(showLoginInfoCheck, strings[3]);
        add(showAccountLinkCheck, strings[3]);

        add(showTransferTypeCheck, strings[3]);
        add(autoLogoutCheck, strings[1]);
        add(autoLogoutMinutes);
        add(autoLogoutMinutesLabel);
        add(cancelTimeoutSeconds);
        add(cancelTimeoutLabel, strings[6]);
    }

    private void loadLanguages(HttpConfiguration configuration) {
        // The array is cloned before sorting, so the configuration's own array keeps its order.
        TaggedProperties[] languages = configuration.getLanguages().clone();
        Arrays.sort(languages, new TaggedProperties.TagComparator());
        DefaultComboBoxModel model = new DefaultComboBoxModel(languages);
        languageCombo.setModel(model);
        // DefaultComboBoxModel built from a non-empty array selects its first element, so the
        // table shows that language at once.
        refreshLanguageSelection();
        // An empty language list leaves the remove button disabled.
        removeLanguageButton.setEnabled(languageCombo.getModel().getSize() > 0);
    }

    private void refreshLanguageSelection() {
        TaggedProperties selected = (TaggedProperties) languageCombo.getSelectedItem();
        // With no selected item, as with an empty model, the table keeps the properties it showed
        // before.
        if (selected != null) {
            languageTableModel.setProperties(selected);
        }
    }

    private void setLogo(byte[] logo) {
        // The icon is built directly from the bytes, and the label text is cleared so only the
        // image shows.
        logoPreview.setIcon(new ImageIcon(logo));
        logoPreview.setText("");
        logoBytes = logo;
    }

    /**
     * Converts a missing class into an unchecked NoClassDefFoundError with the original exception
     * as its cause, so field initializers can call it.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
    }

    // Static accessors used by the panel's listeners and actions.
    static void setLogo(HttpConfigurationPanel panel, byte[] logo) {
        panel.setLogo(logo);
    }

    static void refreshLanguageSelection(HttpConfigurationPanel panel) {
        panel.refreshLanguageSelection();
    }

    static HttpConfiguration getDefaultConfiguration(HttpConfigurationPanel panel) {
        return panel.defaultConfiguration;
    }

    static void loadLanguages(HttpConfigurationPanel panel, HttpConfiguration configuration) {
        panel.loadLanguages(configuration);
    }

    /**
     * Cached Class shared by the field initializer and findConfiguration; it is loaded on first
     * use.
     */
    static Class httpConfigurationClass;
    /**
     * Resource keys, layout constraints and a class name used throughout the panel, built once at
     * class initialization.
     */
    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        // This XOR applies only to one-character input; the array then passes to decodeString.
        if (chars.length == 1) {
            chars[0] ^= 0x4E;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // Each char is XORed with one of five keys chosen by its index modulo 5; the interned
            // result lets equal strings share one instance.
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x3E;
                    break;
                case 1:
                    chars[i] ^= 0x4A;
                    break;
                case 2:
                    chars[i] ^= 0x6C;
                    break;
                case 3:
                    chars[i] ^= 0x25;
                    break;
                default:
                    chars[i] ^= 0x4E;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
