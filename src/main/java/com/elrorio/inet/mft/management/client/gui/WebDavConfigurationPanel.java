/*
 * Builds the WebDAV settings form: a logo with preview and load button, a redirection URL, a combo
 * of language property sets with a table showing the selected set, and three checkboxes. The
 * constructor fetches configurations through ConfigurationFetcher and keeps their
 * WebDavConfiguration as the default, then picks the saved one from the passed array or falls back
 * to that default. After building and laying out the widgets, it fills them from the saved state.
 * buildConfiguration reads the widgets into a new WebDavConfiguration, and updateConfiguration
 * stores that as the saved state that loadConfiguration restores. Static accessors let helper
 * listeners and actions reach the private logo, table and language methods.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.WebDavConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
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
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

class WebDavConfigurationPanel
extends ContextPanel {

    /**
     * Set once in the constructor and checked non-null there. It is the fallback when the passed
     * array holds no WebDavConfiguration.
     */
    private final WebDavConfiguration defaultConfiguration;
    /**
     * Source of truth for loadConfiguration; it only changes through updateConfiguration.
     */
    private WebDavConfiguration       savedConfiguration;
    /**
     * Raw logo bytes kept next to the preview icon so buildConfiguration can store the image
     * unchanged.
     */
    private byte[]                    logoBytes;

    private final JLabel              logoLabel;
    private final JLabel              logoPreviewLabel;
    private final JButton             loadLogoButton;
    private final JLabel              languagesLabel;
    private final JComboBox           languageCombo;
    private final JButton             editLanguageButton;
    private final JButton             languageButton;
    /**
     * Model behind languageTable; showSelectedLanguage feeds it the property set selected in the
     * combo.
     */
    private final PropertiesTableModel propertiesPanel;
    private final JTable              languageTable;
    private final JCheckBox           appletCheckBox;
    private final JCheckBox           loginInfoCheckBox;
    private final JCheckBox           accountLinkCheckBox;
    private final JLabel              redirectionLabel;
    private final JTextField          redirectionField;

    public WebDavConfigurationPanel(final EventContext c, final Configuration[] conf) throws Throwable {
        super(c);
        // The webDavClass cache is filled on the first lookup and then shared by every instance
        // and by findConfiguration.
        this.defaultConfiguration = (WebDavConfiguration) new ConfigurationFetcher(this.context).load().findConfiguration(webDavClass == null ? (webDavClass = loadClass(STRINGS[15])) : webDavClass);
        // Construction stops here if the fetched configurations contain no WebDavConfiguration,
        // before any widget is built.
        Assert.notNull(this.defaultConfiguration);
        // findConfiguration falls back to defaultConfiguration, so that field must be assigned
        // before this call.
        this.savedConfiguration = this.findConfiguration(conf);
        this.languagesLabel = new JLabel();
        this.languageCombo = new JComboBox();
        this.languageCombo.setRenderer(new TaggedPropertiesRenderer(this.context));
        this.languageCombo.addItemListener(new WebDavItemListener(this));
        this.editLanguageButton = new JButton(new LocaleAddAction(this.context, this.languageCombo));
        // Stays disabled until populateLanguages finds at least one language.
        this.editLanguageButton.setEnabled(false);
        this.languageButton = new JButton(new ControllerAction3(this.context, this));
        this.propertiesPanel = new PropertiesTableModel(this.context);
        this.languageTable = new JTable(this.propertiesPanel);
        this.logoLabel = new JLabel();
        this.logoPreviewLabel = new JLabel();
        this.loadLogoButton = new JButton(this.createLoadLogoAction());
        this.appletCheckBox = new JCheckBox();
        this.loginInfoCheckBox = new JCheckBox();
        this.accountLinkCheckBox = new JCheckBox();
        this.redirectionLabel = new JLabel();
        this.redirectionField = new JTextField();
        // The steps run in this order because configureTable, setLabelTexts and layoutComponents
        // all touch widgets created above. loadConfiguration comes last so that it fills widgets
        // that are already placed.
        this.configureTable();
        this.setLabelTexts();
        this.layoutComponents();
        this.loadConfiguration();
    }

    /**
     * Creates a fresh object from the widget state and does not modify savedConfiguration. The
     * logo bytes are wrapped as they are, and the languages array is sized to the combo model's
     * item count.
     */
    public WebDavConfiguration buildConfiguration() {
        boolean instance = ServiceDescriptorEvent.instanceCount != 0;
        final WebDavConfiguration conf = new WebDavConfiguration();
        conf.setLogo(new ByteArrayShell(this.logoBytes));
        final TaggedProperties[] languages = new TaggedProperties[this.languageCombo.getModel().getSize()];
        for (int len = languages.length, i = 0; i < len; ++i) {
            languages[i] = (TaggedProperties) this.languageCombo.getModel().getElementAt(i);
            if (instance) {
                break;
            }
        }
        conf.setLanguages(languages);
        conf.setAppletAllowed(this.appletCheckBox.isSelected());
        conf.setShowLoginInfo(this.loginInfoCheckBox.isSelected());
        conf.setShowAccountLink(this.accountLinkCheckBox.isSelected());
        conf.setRedirectionUrl(this.redirectionField.getText());
        return conf;
    }

    /**
     * Commits the current widget values, so a later loadConfiguration restores exactly these
     * values instead of the earlier ones.
     */
    public void updateConfiguration() {
        this.savedConfiguration = this.buildConfiguration();
    }

    /**
     * Overwrites every widget from savedConfiguration, discarding unsaved edits. setLogo also
     * replaces logoBytes, so a build right after this stores the same image.
     */
    public void loadConfiguration() {
        this.setLogo(this.savedConfiguration.getLogoBytes());
        this.populateLanguages(this.savedConfiguration);
        this.appletCheckBox.setSelected(this.savedConfiguration.getAppletAllowed());
        this.redirectionField.setText(this.savedConfiguration.getRedirectionUrl());
        this.loginInfoCheckBox.setSelected(this.savedConfiguration.getShowLoginInfo());
        this.accountLinkCheckBox.setSelected(this.savedConfiguration.getShowAccountLink());
    }

    @Override
    public String toString() {
        return new StringResource(this.context, STRINGS[8]).toString();
    }

    /**
     * ClassEqualityCriterion matches on the WebDavConfiguration class. When no element matches,
     * the constructor's default is returned, so the result is never null.
     */
    private WebDavConfiguration findConfiguration(final Configuration[] conf) throws Throwable {
        WebDavConfiguration defaultConf = (WebDavConfiguration) new ObjectFinder(new ClassEqualityCriterion(webDavClass == null ? (webDavClass = loadClass(STRINGS[15])) : webDavClass)).find(conf);
        if (defaultConf == null) {
            defaultConf = this.defaultConfiguration;
        }
        return defaultConf;
    }

    /**
     * Sets single-row selection, no cell spacing and fixed column order. Columns 0 and 1 start at
     * preferred widths 5 and 15, so the table needs a model with at least two columns.
     */
    private void configureTable() {
        this.languageTable.putClientProperty(STRINGS[0], Boolean.TRUE);
        this.languageTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.languageTable.setIntercellSpacing(new Dimension(0, 0));
        this.languageTable.getTableHeader().setReorderingAllowed(false);
        this.languageTable.getColumnModel().getColumn(0).setMinWidth(5);
        this.languageTable.getColumnModel().getColumn(0).setPreferredWidth(5);
        this.languageTable.getColumnModel().getColumn(1).setMinWidth(5);
        this.languageTable.getColumnModel().getColumn(1).setPreferredWidth(15);
    }

    private LoadDataAction createLoadLogoAction() {
        // The adapter receives this panel, so data it gets from the load action can be written
        // back into the panel.
        final DataHolderAdapter adapter = new DataHolderAdapter(this);
        // The ERROR-level notification is passed to the load action for it to show when loading
        // fails.
        final Notification notification = new Notification(this.context, STRINGS[17], STRINGS[18], Notification.ERROR);
        return new LoadDataAction(this.context, STRINGS[16], adapter, this.createFileChooser(), notification);
    }

    private JFileChooser createFileChooser() {
        return new ImageFileChooser(new StringResource(this.context, STRINGS[19]).toString());
    }

    /**
     * Every caption is resolved through StringResource against the panel's context rather than
     * fixed text.
     */
    private void setLabelTexts() {
        this.languagesLabel.setText(new StringResource(this.context, STRINGS[14]).toString());
        this.logoLabel.setText(new StringResource(this.context, STRINGS[12]).toString());
        this.appletCheckBox.setText(new StringResource(this.context, STRINGS[9]).toString());
        this.loginInfoCheckBox.setText(new StringResource(this.context, STRINGS[13]).toString());
        this.accountLinkCheckBox.setText(new StringResource(this.context, STRINGS[10]).toString());
        this.redirectionLabel.setText(new StringResource(this.context, STRINGS[11]).toString());
    }

    /**
     * MigLayout fills cells in the order the components are added, so reordering these calls
     * rearranges the form.
     */
    private void layoutComponents() {
        this.setLayout(new MigLayout("", STRINGS[5], STRINGS[7]));
        this.add(this.logoLabel);
        final JScrollPane pane = new JScrollPane(this.logoPreviewLabel);
        // A fixed 150x70 viewport makes a large logo scroll instead of stretching the form.
        pane.setPreferredSize(new Dimension(150, 70));
        this.add(pane);
        this.add(this.loadLogoButton, STRINGS[4]);
        this.add(this.redirectionLabel);
        this.add(this.redirectionField, STRINGS[3]);
        this.add(this.languagesLabel);
        this.add(this.languageCombo, STRINGS[1]);
        this.add(this.editLanguageButton, STRINGS[1]);
        this.add(this.languageButton, STRINGS[4]);
        this.add(new JScrollPane(this.languageTable), STRINGS[6]);
        this.add(this.appletCheckBox, STRINGS[2]);
        this.add(this.loginInfoCheckBox, STRINGS[2]);
        this.add(this.accountLinkCheckBox, STRINGS[2]);
    }

    private void populateLanguages(final WebDavConfiguration conf) {
        try {
            // Sorting a clone leaves the configuration's own array in its original order. The
            // clone is shallow, so the property sets themselves are shared.
            final TaggedProperties[] props = conf.getLanguages().clone();
            Arrays.sort(props, new TaggedProperties.TagComparator());
            // A model built from a non-empty array selects its first element, which
            // showSelectedLanguage then shows in the table.
            final DefaultComboBoxModel model = new DefaultComboBoxModel(props);
            this.languageCombo.setModel(model);
            this.showSelectedLanguage();
            this.editLanguageButton.setEnabled(this.languageCombo.getModel().getSize() > 0);
        }
        catch (Throwable t) {
            // Any failure, including a NullPointerException from a null language array, reaches
            // the caller unchanged.
            throw rethrow(t);
        }
    }

    private void showSelectedLanguage() {
        // With an empty combo the selection is null, and the table keeps showing the previously
        // set properties.
        final TaggedProperties props = (TaggedProperties) this.languageCombo.getSelectedItem();
        if (props != null) {
            this.propertiesPanel.setProperties(props);
        }
    }

    private void setLogo(final byte[] value) {
        // The icon is built from the raw bytes. Clearing the text leaves only the image in the
        // preview label.
        this.logoPreviewLabel.setIcon(new ImageIcon(value));
        this.logoPreviewLabel.setText("");
        this.logoBytes = value;
    }

    /**
     * These static accessors give helper classes in this package access to this panel's private
     * members and fields.
     */
    static void applyLogo(final WebDavConfigurationPanel dialog, final byte[] value) {
        dialog.setLogo(value);
    }

    static void refreshLanguages(final WebDavConfigurationPanel dialog) {
        dialog.showSelectedLanguage();
    }

    static WebDavConfiguration getDefaultConfiguration(final WebDavConfigurationPanel dialog) {
        return dialog.defaultConfiguration;
    }

    static void applyConfiguration(final WebDavConfigurationPanel dialog, final WebDavConfiguration config) {
        dialog.populateLanguages(config);
    }

    /**
     * Turns a missing class into a NoClassDefFoundError whose cause is the ClassNotFoundException,
     * so callers need not handle a checked exception.
     */
    static Class loadClass(final String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException x) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(x);
        }
    }
    
    /**
     * Cached result of loadClass, filled on first use by the constructor or by findConfiguration.
     */
    static Class webDavClass;
    // Strings are stored XOR-masked and unmasked when the class is loaded.
    private static final String[] STRINGS = {
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars(""))
    };

    private static char[] encodeChars(final String text) {
        final char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'L';
        }
        return chars;
    }

    private static String decodeString(final char[] text) {
        for (int i = 0, length = text.length; i < length; ++i) {
            switch (i % 5) {
                case 0: {
                    text[i] ^= '\u0017';
                    break;
                }
                case 1: {
                    text[i] ^= 'd';
                    break;
                }
                case 2: {
                    text[i] ^= '\u001e';
                    break;
                }
                case 3: {
                    text[i] ^= 'z';
                    break;
                }
                default: {
                    text[i] ^= 'L';
                    break;
                }
            }
        }
        return new String(text).intern();
    }

	/**
	 * The unchecked cast to the type parameter lets any Throwable, checked or not, leave a method
	 * that declares no throws clause. The RuntimeException return type only lets callers write
	 * "throw rethrow(t)".
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
		throw (T)x;
	}
}
