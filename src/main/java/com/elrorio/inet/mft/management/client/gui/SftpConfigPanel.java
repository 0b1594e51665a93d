/*
 * Editor panel for an SftpConfiguration. The constructor finds the configuration among the given
 * ones or loads it, builds the widgets, labels and lays them out, then copies the configuration
 * into them. buildConfiguration reads the widgets back into a new object, refreshConfiguration
 * keeps that object as the current one, and validateInput checks the input. The timeout is shown
 * in units of 60000 and buffer sizes in units of 1024, converted in both directions. Labels,
 * layout constraints and messages come from strings decoded at class initialization.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class SftpConfigPanel extends ContextPanel
{
    // constants ---------------------------------------------------------------

    private static final int TEXT_COLUMNS = 20;
    private static final int TEXT_ROWS = 3;
    /**
     * Multiplier between spinner units and stored buffer sizes: a spinner value of 128 is stored
     * as 131072 and read back as 128.
     */
    private final int KILOBYTE = 1024;
    /**
     * The methods below pick entries by index for labels, constraints and messages, so reordering
     * the array changes which text each widget receives.
     */
    private static final String[] encodedStrings = new String[]
    {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    // member variables --------------------------------------------------------

    private SftpConfiguration configuration;
    private final JLabel descriptionLabel;
    private final JTextField softwareVersionField;
    private final JLabel softwareVersionLabel;
    private final JTextArea startupBannerArea;
    private final JLabel startupBannerLabel;
    private final JTextArea authBannerArea;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JLabel algorithmsLabel;
    private final SftpAlgorithmsPanel algorithmPanel;
    private final JCheckBox receiveBufferCheck;
    private final IntegerSpinner receiveBufferSpinner;
    private final JLabel receiveBufferLabel;
    private final JCheckBox sendBufferCheck;
    private final IntegerSpinner sendBufferSpinner;
    private final JLabel sendBufferLabel;

    /**
     * Loaded on first use by findConfiguration and reused for both lookups there.
     */
    static Class sftpConfigClass;

    // constructors ------------------------------------------------------------

    public SftpConfigPanel(EventContext context, Configuration[] configurations) throws Throwable
    {
        super(context);
        // Runs first, so a missing configuration throws before any widget is built;
        // loadFromConfiguration at the end needs this field to be non-null.
        this.configuration = findConfiguration(configurations);

        this.descriptionLabel = new JLabel();
        this.softwareVersionField = new JTextField(TEXT_COLUMNS);
        this.softwareVersionLabel = new JLabel();
        this.startupBannerArea = new JTextArea(TEXT_ROWS, TEXT_COLUMNS);
        this.startupBannerLabel = new JLabel();
        this.authBannerArea = new JTextArea(TEXT_ROWS, TEXT_COLUMNS);

        this.timeoutLabel = new JLabel();
        // Minimum 0, maximum 60, step 1, default 5, in the units loadFromConfiguration gets by
        // dividing the stored timeout by 60000.
        this.timeoutSpinner = new IntegerSpinner(0L, 60L, 1L, 5L);

        this.algorithmsLabel = new JLabel();
        this.algorithmPanel = new SftpAlgorithmsPanel(this.context);

        this.receiveBufferCheck = new JCheckBox();
        // Range 64 to 1024 in steps of 64, in units of KILOBYTE; the EnablingController below ties
        // this spinner to its check box.
        this.receiveBufferSpinner = new IntegerSpinner(64L, 1024L, 64L);
        this.receiveBufferLabel = new JLabel();
        new EnablingController(receiveBufferCheck, receiveBufferSpinner);

        this.sendBufferCheck = new JCheckBox();
        this.sendBufferSpinner = new IntegerSpinner(64L, 1024L, 64L);
        this.sendBufferLabel = new JLabel();
        new EnablingController(sendBufferCheck, sendBufferSpinner);

        // The order matters: labels and layout need the widgets, and loading comes last so it
        // fills widgets that already exist.
        applyLabels();
        layoutComponents();
        loadFromConfiguration();
    }

    // operations --------------------------------------------------------------

    public SftpConfiguration buildConfiguration()
    {
        // Builds a new object instead of changing the configuration field, so the panel's own
        // state only changes through refreshConfiguration.
        SftpConfiguration configuration = new SftpConfiguration();
        // Multiplying by 60000 turns spinner units into the stored value: the default 5 gives
        // 300000 and the maximum 60 gives 3600000.
        configuration.setConnectionTimeout(timeoutSpinner.getLongValue() * 60000L);
        configuration.setSoftwareVersion(softwareVersionField.getText());
        configuration.setStartupBanner(startupBannerArea.getText());
        configuration.setAuthBanner(authBannerArea.getText());
        configuration.setSupportedKexes(algorithmPanel.getSelectedKexes());
        configuration.setSupportedCiphers(algorithmPanel.getSelectedCiphers());
        configuration.setSupportedMacs(algorithmPanel.getSelectedMacs());
        configuration.setSupportedCompressions(algorithmPanel.getSelectedCompressions());
        // An unchecked box stores null instead of a size; checked with 128 it stores 131072, and
        // the maximum 1024 gives 1048576, which fits in an int.
        configuration.setReceiveBufferSize(receiveBufferCheck.isSelected() ? new Integer(receiveBufferSpinner.getIntValue() * KILOBYTE) : null);
        configuration.setSendBufferSize(sendBufferCheck.isSelected() ? new Integer(sendBufferSpinner.getIntValue() * KILOBYTE) : null);
        return configuration;
    }

    public void refreshConfiguration()
    {
        // Replaces the current configuration with a snapshot of the widgets, so a later
        // loadFromConfiguration shows those values again.
        configuration = buildConfiguration();
    }

    public void loadFromConfiguration()
    {
        // Integer division truncates, so a stored 90000 shows as 1 and 30000 as 0.
        timeoutSpinner.setLongValue(configuration.getConnectionTimeout() / 60000L);

        String temp = configuration.getSoftwareVersion();
        // A null string is shown as empty text, so buildConfiguration then returns an empty string
        // for that field, not null.
        softwareVersionField.setText((temp != null ? temp : ""));

        temp = configuration.getStartupBanner();
        startupBannerArea.setText((temp != null ? temp : ""));

        temp = configuration.getAuthBanner();
        authBannerArea.setText((temp != null ? temp : ""));

        algorithmPanel.setSelectedKexes(configuration.getSupportedKexes());
        algorithmPanel.setSelectedCiphers(configuration.getSupportedCiphers());
        algorithmPanel.setSelectedMacs(configuration.getSupportedMacs());
        algorithmPanel.setSelectedCompressions(configuration.getSupportedCompressions());

        receiveBufferCheck.setSelected((configuration.getReceiveBufferSize() != null));
        // A null size unchecks the box and puts the spinner at 64. A stored 131072 checks it and
        // shows 128, and 100000 shows 97 after truncation.
        receiveBufferSpinner.setIntValue((configuration.getReceiveBufferSize() != null ? configuration.getReceiveBufferSize().intValue() / KILOBYTE : 64));

        sendBufferCheck.setSelected((configuration.getSendBufferSize() != null));
        sendBufferSpinner.setIntValue((configuration.getSendBufferSize() != null ? configuration.getSendBufferSize().intValue() / KILOBYTE : 64));
    }

    public boolean validateInput()
    {
        try
        {
            // Only the software version field is checked; on failure the VerificationException
            // carries both the message and the offending component.
            ComponentVerifier.notEmpty(softwareVersionField, encodedStrings[19]);
        }
        catch (VerificationException e)
        {
            new Notification(context, encodedStrings[18], e.getMessage(), Notification.ERROR).show();
            // Focus moves to the component named by the exception, so the user lands on the field
            // that failed.
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    public String toString()
    {
        // Each call builds a new StringResource from the context for the same key.
        return new StringResource(context, encodedStrings[16]).toString();
    }

    private SftpConfiguration findConfiguration(Configuration[] configurations) throws Throwable
    {
        // Searches the passed configurations by class equality with the loaded class; a match is
        // used without creating a ConfigurationFetcher.
        SftpConfiguration sftpConfiguration = (SftpConfiguration)new ObjectFinder(new ClassEqualityCriterion((sftpConfigClass == null ? (sftpConfigClass = loadClass(encodedStrings[0])) : sftpConfigClass))).find(configurations);
        if (sftpConfiguration == null)
        {
            // Fallback: load the configurations through a new ConfigurationFetcher and look up the
            // same class there.
            sftpConfiguration = (SftpConfiguration)new ConfigurationFetcher(context).load().findConfiguration((sftpConfigClass == null ? (sftpConfigClass = loadClass(encodedStrings[0])) : sftpConfigClass));
        }

        if (sftpConfiguration == null)
        {
            // Neither source has one, so building the panel fails with this exception.
            throw new Exception(encodedStrings[1]);
        }

        return sftpConfiguration;
    }

    private void applyLabels()
    {
        descriptionLabel.setText(new StringResource(context, encodedStrings[5]).toString());
        softwareVersionLabel.setText(new StringResource(context, encodedStrings[10]).toString());
        startupBannerLabel.setText(new StringResource(context, encodedStrings[9]).toString());
        timeoutLabel.setText(new StringResource(context, encodedStrings[4]).toString());
        algorithmsLabel.setText(new StringResource(context, encodedStrings[7]).toString());
        receiveBufferCheck.setText(new StringResource(context, encodedStrings[6]).toString());
        receiveBufferLabel.setText(new StringResource(context, encodedStrings[8]).toString());
        sendBufferCheck.setText(new StringResource(context, encodedStrings[3]).toString());
        sendBufferLabel.setText(new StringResource(context, encodedStrings[2]).toString());
    }

    private void layoutComponents()
    {
        setLayout(new BorderLayout());
        // The fields panel sits in a scroll pane so the whole form stays reachable when the panel
        // is smaller than its content.
        add(new JScrollPane(createFieldsPanel()), encodedStrings[17]);
        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel createFieldsPanel()
    {
        // Column and row constraints come from the decoded strings. Components fill cells in the
        // order they are added below, and the per-component constraint strings shape each cell.
        JPanel fieldsPanel = new JPanel(new MigLayout("", encodedStrings[15], encodedStrings[11]));

        fieldsPanel.add(timeoutLabel);
        // A spinner is grouped with a label in one UITools panel so both share a single cell.
        fieldsPanel.add(UITools.createPanel(new JComponent[] {timeoutSpinner, algorithmsLabel}), encodedStrings[13]);
        fieldsPanel.add(sendBufferCheck);
        fieldsPanel.add(UITools.createPanel(new JComponent[] {sendBufferSpinner, sendBufferLabel}), encodedStrings[13]);
        fieldsPanel.add(receiveBufferCheck);
        fieldsPanel.add(UITools.createPanel(new JComponent[] {receiveBufferSpinner, receiveBufferLabel}), encodedStrings[13]);

        fieldsPanel.add(descriptionLabel);
        fieldsPanel.add(softwareVersionField, encodedStrings[12]);
        fieldsPanel.add(softwareVersionLabel);
        fieldsPanel.add(new JScrollPane(startupBannerArea), encodedStrings[12]);
        fieldsPanel.add(startupBannerLabel);
        fieldsPanel.add(new JScrollPane(authBannerArea), encodedStrings[12]);

        // The algorithm panel gets its own constraint, different from the one shared by the text
        // fields.
        fieldsPanel.add(algorithmPanel, encodedStrings[14]);

        return fieldsPanel;
    }

    static Class loadClass(String name)
    {
        try
        {
            try
            {
                return Class.forName(name);
            }
            catch (ClassNotFoundException e)
            {
                throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
            }
        }
        catch (Throwable t)
        {
            // rethrow always throws t itself, so this cast never runs; it only lets the statement
            // compile as a throw. A missing class therefore surfaces as a NoClassDefFoundError
            // wrapping the ClassNotFoundException.
            throw (RuntimeException)rethrow(t);
        }
    }

    private static char[] toXorChars(String targetString)
    {
        char[] input = targetString.toCharArray();
        if (input.length == 1) input[0] ^= 65;
        return input;
    }

    private static String xorDecode(char[] input)
    {
        int n = input.length;
        for (int i = 0; n > i; i++)
        {
            // Key entries repeat every five characters, and interning makes equal decoded strings
            // the same instance.
            input[i] ^= new char[] {
                16,
                13,
                42,
                114,
                65
            }[(i % 5)];
        }
        return (new String(input)).intern();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
    {
        // The cast to a type variable is erased, so any Throwable, checked or not, is thrown here
        // without being declared.
        throw (T)t;
    }
}
