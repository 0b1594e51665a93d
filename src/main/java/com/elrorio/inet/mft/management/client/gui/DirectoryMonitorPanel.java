/*
 * Collects the settings of one directory monitor in a wizard step and turns them into a
 * DirectoryMonitor. The constructors label, lay out and preset the Swing fields; the second
 * constructor then overwrites those defaults from an existing monitor, converting milliseconds to
 * seconds and bytes to quota units, and locks the name. buildMonitor runs isCorrect first and then
 * converts the values back the other way. The visible texts and the layout constraints come from
 * the static strings table, which is filled once at class initialisation through prepareKey and
 * decryptString.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Panel for adding or editing directory monitor task schedule item.
 */
class DirectoryMonitorPanel extends WizardStepPanel {

    /**
     * Factor between the monitor's timeout in milliseconds and the spinner's seconds; 600 seconds
     * become 600000 ms in buildMonitor.
     */
    private static final long MILLIS_PER_SECOND = 1000L;
    /**
     * Bytes per quota unit (1024 × 1024 = 1048576); the same value is also passed to
     * quotaSpinner's constructor.
     */
    private static final long QUOTA_UNIT_BYTES = 1024 * 1024L;
    private static final long BYTES_PER_MEGABYTE = 1024 * 1024L;
    private static final long SPINNER_STEP = 100L;

    /**
     * Filled once when the class initialises, and every entry is looked up only by index, so
     * reordering entries changes which text or constraint each caller receives.
     */
    private static final String[] strings = {
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey(""))};

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(30);
    private final JLabel pathLabel = new MarkedLabel();
    private final JTextField pathField = new JTextField(30);
    /**
     * Field initialisers run in declaration order after the superclass constructor, so pathField
     * is already built when createBrowseAction hands it to the chooser action; declaring this
     * field above pathField would pass null instead.
     */
    private final JButton browseButton = new JButton(createBrowseAction());
    private final JLabel hintLabel = new JLabel();
    private final IntegerSpinner timeoutSpinner = new IntegerSpinner(1L, 3600L, 10L);
    private final JCheckBox quotaCheckBox = new JCheckBox();
    private final IntegerSpinner quotaSpinner = new IntegerSpinner(1L, QUOTA_UNIT_BYTES, 10L, SPINNER_STEP);
    private final JCheckBox addingCheckBox = new JCheckBox();
    private final JCheckBox changingCheckBox = new JCheckBox();
    private final JCheckBox deletingCheckBox = new JCheckBox();
    private final JCheckBox recursiveCheckBox = new JCheckBox();

    /**
     * Creates new instance.
     *
     * @param context context
     */
    public DirectoryMonitorPanel(EventContext context) {
        super(context, new JPanel());
        applyLabels();
        layoutComponents();
        // Defaults are set after labels and layout, and the copying constructor runs afterwards,
        // so its values override these defaults.
        applyDefaults();
    }

    /**
     * Creates new instance based on the specified directory monitor.
     *
     * @param context context
     * @param monitor monitor
     */
    public DirectoryMonitorPanel(EventContext context, DirectoryMonitor monitor) {
        // Starts from the plain constructor's defaults, so the following setSelected calls must
        // clear the watch check boxes that a stored monitor has switched off.
        this(context);
        nameField.setText(monitor.getName());
        pathField.setText(monitor.getPathname());
        // Integer division truncates: a stored timeout of 600500 ms shows as 600 seconds.
        timeoutSpinner.setLongValue(monitor.getTimeout() / MILLIS_PER_SECOND);
        DirectoryQuota quota = monitor.getQuota();
        // Without a quota the check box stays unselected and the spinner keeps its initial value.
        if (quota != null) {
            quotaCheckBox.setSelected(true);
            // Truncates to whole units, e.g. 52428800 bytes shows as 50, and 1572864 bytes (1.5
            // units) shows as 1.
            quotaSpinner.setLongValue(quota.getValue() / QUOTA_UNIT_BYTES);
        }
        addingCheckBox.setSelected(monitor.getMonitorAdding());
        changingCheckBox.setSelected(monitor.getMonitorChanging());
        deletingCheckBox.setSelected(monitor.getMonitorDeleting());
        recursiveCheckBox.setSelected(monitor.getMonitorRecursively());
        // The name of an existing monitor cannot be changed in this panel.
        nameField.setEnabled(false);
    }

    /**
     * Builds directory monitor.
     *
     * @return directory monitor
     */
    public DirectoryMonitor buildMonitor() {
        // On failure isCorrect has already shown a notification and moved focus before its false
        // result reaches Assert.isValidState with the message at strings[7].
        Assert.isValidState(isCorrect(), strings[7]);
        // Spinner values are scaled back: 600 seconds give 600000 ms and 50 quota units give
        // 52428800 bytes; an unchecked quota box yields a null quota.
        return new DirectoryMonitor(nameField.getText(), pathField.getText(), timeoutSpinner.getLongValue() * MILLIS_PER_SECOND,
            addingCheckBox.isSelected(), changingCheckBox.isSelected(), deletingCheckBox.isSelected(), recursiveCheckBox.isSelected(),
            quotaCheckBox.isSelected() ? new DirectoryQuota(quotaSpinner.getLongValue() * QUOTA_UNIT_BYTES) : null);
    }

    @Override
    public boolean isCorrect() {
        // Name is checked before path, so when both are empty the notification reports the name
        // and focus goes to nameField.
        try {
            ComponentVerifier.notEmpty(nameField, strings[9]);
            ComponentVerifier.notEmpty(pathField, strings[8]);
            return true;
        } catch (VerificationException e) {
            new Notification(context, strings[10], e.getMessage()).show();
            // The exception carries the component that failed, which receives focus so the user
            // lands on the field to correct.
            e.getComponent().requestFocus();
        }
        return false;
    }

    /**
     * Called from a field initialiser, so it may only rely on fields declared above browseButton.
     */
    private Action createBrowseAction() {
        return new ColumnChooserAction(new StringResource(context, strings[6]).toString(), (char) 0,
            createFileChooser(), pathField);
    }

    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, strings[11]).toString());
        // Only directories can be chosen; the chosen path goes into pathField.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }

    private void applyLabels() {
        nameLabel.setText(new StringResource(context, strings[18]).toString());
        pathLabel.setText(new StringResource(context, strings[19]).toString());
        hintLabel.setText(new StringResource(context, strings[14]).toString());
        addingCheckBox.setText(new StringResource(context, strings[12]).toString());
        changingCheckBox.setText(new StringResource(context, strings[20]).toString());
        deletingCheckBox.setText(new StringResource(context, strings[15]).toString());
        recursiveCheckBox.setText(new StringResource(context, strings[17]).toString());
        quotaCheckBox.setText(new StringResource(context, strings[16]).toString());
        dataPanel.setHeader(new StringResource(context, strings[13]).toString(),
            new StringResource(context, strings[21]).toString());
    }

    private void layoutComponents() {
        // Links the quota check box with the quota spinner before either is added to the layout.
        new EnablingController(quotaCheckBox, quotaSpinner);
        // MigLayout takes layout, column and row constraints in that order; the layout constraints
        // are empty and the other two come from the strings table.
        innerPanel.setLayout(new MigLayout("", strings[3], strings[2]));
        innerPanel.add(nameLabel);
        innerPanel.add(nameField, strings[5]);
        innerPanel.add(pathLabel);
        innerPanel.add(pathField, strings[0]);
        innerPanel.add(browseButton, strings[4]);
        innerPanel.add(hintLabel);
        innerPanel.add(timeoutSpinner, strings[4]);
        innerPanel.add(quotaCheckBox);
        innerPanel.add(quotaSpinner, strings[4]);
        innerPanel.add(addingCheckBox, strings[1]);
        innerPanel.add(changingCheckBox, strings[1]);
        innerPanel.add(deletingCheckBox, strings[1]);
        innerPanel.add(recursiveCheckBox, strings[1]);
    }

    private void applyDefaults() {
        // Default timeout of 600 seconds, which buildMonitor turns into 600000 ms.
        timeoutSpinner.setIntValue(600);
        addingCheckBox.setSelected(true);
        changingCheckBox.setSelected(true);
        deletingCheckBox.setSelected(true);
    }
    /**
     * Copies the text into a new array; only a one-character input has its character XORed with
     * 37, and empty or longer input is returned unchanged.
     */
    private static char[] prepareKey(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 37;
        return chars;
        }

        /**
         * XORs each character in place with one of five values chosen by position modulo 5
         * (positions 0, 5, 10 and so on use 1), then returns the interned String of the result.
         */
        private static String decryptString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
        chars[i] ^= switch (i % 5) {
        case 0 -> 1;
        case 1 -> 29;
        case 2 -> 90;
        case 3 -> 87;
        
        case 4 -> 37;
        default -> 37;
        };
        }
        return new String(chars).intern();
        }

    }
