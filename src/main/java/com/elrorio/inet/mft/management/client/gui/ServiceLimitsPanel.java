/*
 * Edits one domain's per-service limits as a tree item with a settings tab. Each limit is a row
 * with a check box that switches it on and one or more spinners for its values. The constructor
 * fetches the domain's current descriptor for each limit, builds the controls and calls
 * updateControls to copy the descriptors into them, turning bytes into megabytes and milliseconds
 * into days or minutes. getServiceDescriptors and updateDescriptors read the controls back, scale
 * the values up again and leave out any limit whose box is cleared. The descriptor fields are the
 * state these three methods share, so the scaling in each must stay the exact inverse of the
 * others.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileDownloadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileUploadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxIPConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.BoxController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import net.miginfocom.swing.MigLayout;

/**
 * Holds one row of controls per service limit, plus the descriptor each row was last synced with;
 * context and tabbedPane, used below but not declared here, are inherited from NamedTreeItem.
 */
public final class ServiceLimitsPanel extends NamedTreeItem {
    /**
     * Keys for check-box and label texts. loadTexts passes each one to StringResource, and the
     * period, unit, attempts and restoring keys are shared by several rows.
     */
    private static final String maxConcurrentLabel;
    private static final String ipConnectionsLabel;
    private static final String fileUploadSizeLabelText;
    private static final String fileDownloadSizeLabelText;
    private static final String sessionUploadsLabel;
    private static final String sessionDownloadsLabel;
    private static final String uploadsLabel;
    private static final String downloadsLabel;
    private static final String transfersLabel;
    private static final String periodLabelText;
    private static final String unitLabelText;
    private static final String accountAuthorizationLabel;
    private static final String ipAuthorizationLabel;
    private static final String attemptsLabelText;
    private static final String restoringLabelText;
    /**
     * Tree icon shared by all instances; it is loaded once in the static initializer and returned
     * by getIcon.
     */
    private static final Icon icon;

    static {
        // Collects twenty more strings and publishes them as resourceKeys. The entries are used as
        // class names for loadClass, as MigLayout constraints, as StringResource keys and as this
        // item's display text.
        String[] strings = new String[20];
        // Each constant gets the interned String that decode builds from the char array toXorChars
        // returns.
        ipConnectionsLabel = decode(toXorChars(""));
        accountAuthorizationLabel = decode(toXorChars(""));
        downloadsLabel = decode(toXorChars(""));
        sessionUploadsLabel = decode(toXorChars(""));
        transfersLabel = decode(toXorChars(""));
        restoringLabelText = decode(toXorChars(""));
        attemptsLabelText = decode(toXorChars(""));
        ipAuthorizationLabel = decode(toXorChars(""));
        fileDownloadSizeLabelText = decode(toXorChars(""));
        maxConcurrentLabel = decode(toXorChars(""));
        fileUploadSizeLabelText = decode(toXorChars(""));
        periodLabelText = decode(toXorChars(""));
        unitLabelText = decode(toXorChars(""));
        sessionDownloadsLabel = decode(toXorChars(""));
        uploadsLabel = decode(toXorChars(""));
        strings[0] = decode(toXorChars(""));
        strings[1] = decode(toXorChars(""));
        strings[2] = decode(toXorChars(""));
        strings[3] = decode(toXorChars(""));
        strings[4] = decode(toXorChars(""));
        strings[5] = decode(toXorChars(""));
        strings[6] = decode(toXorChars(""));
        strings[7] = decode(toXorChars(""));
        strings[8] = decode(toXorChars(""));
        strings[9] = decode(toXorChars(""));
        strings[10] = decode(toXorChars(""));
        strings[11] = decode(toXorChars(""));
        strings[12] = decode(toXorChars(""));
        strings[13] = decode(toXorChars(""));
        strings[14] = decode(toXorChars(""));
        strings[15] = decode(toXorChars(""));
        strings[16] = decode(toXorChars(""));
        strings[17] = decode(toXorChars(""));
        strings[18] = decode(toXorChars(""));
        strings[19] = decode(toXorChars(""));
        // Every index from 0 to 19 is read somewhere below by position, so removing or reordering
        // an entry shifts the meaning of every later use.
        resourceKeys = strings;
        // Resolves the resource relative to the class cached in serviceClass1, loading that class
        // first if needed. A failed load surfaces from loadClass as NoClassDefFoundError, which
        // escapes the static initializer as ExceptionInInitializerError.
        icon = new ImageIcon((ServiceLimitsPanel.serviceClass1 == null
                ? (serviceClass1 = loadClass(decode(toXorChars("")))) : ServiceLimitsPanel.serviceClass1)
                .getResource(decode(toXorChars(""))), "");
    }

    /**
     * 2^20 bytes. Size spinners show whole megabytes: values are multiplied by this on the way out
     * and divided by it on the way in.
     */
    private static final int MEGABYTE = 1048576;
    /**
     * Descriptors last copied from the domain or from the controls. Null means the limit is
     * switched off, which updateControls shows as a cleared check box and a default spinner value.
     */
    private MaxConcurrentConnectionsServiceDescriptor maxConcurrentConnections;
    private MaxIPConnectionsServiceDescriptor maxIPConnections;
    private MaxSessionDownloadsServiceDescriptor maxSessionDownloads;
    private MaxSessionUploadsServiceDescriptor maxSessionUploads;
    private MaxFileDownloadSizeServiceDescriptor maxFileDownloadSize;
    private MaxFileUploadSizeServiceDescriptor maxFileUploadSize;
    private MaxUploadsServiceDescriptor maxUploads;
    private MaxDownloadsServiceDescriptor maxDownloads;
    private MaxTransfersServiceDescriptor maxTransfers;
    private AccountAuthorizationServiceDescriptor accountAuthorization;
    private IPAuthorizationServiceDescriptor ipAuthorization;
    /**
     * Each check box decides whether its limit is emitted. The spinners hold values in display
     * units: plain counts, megabytes, days or minutes.
     */
    private final JCheckBox maxConcurrentCheck;
    private final IntegerSpinner maxConcurrentSpinner;
    private final JCheckBox ipConnectionsCheck;
    private final IntegerSpinner ipConnectionsSpinner;
    private final JCheckBox sessionDownloadsCheck;
    private final IntegerSpinner sessionDownloadsSpinner;
    private final JCheckBox sessionUploadsCheck;
    private final IntegerSpinner sessionUploadsSpinner;
    private final JCheckBox fileDownloadSizeCheck;
    private final IntegerSpinner fileDownloadSizeSpinner;
    /**
     * Labels beside the spinners; their text is set only in loadTexts.
     */
    private final JLabel fileDownloadSizeLabel;
    private final JCheckBox fileUploadSizeCheck;
    private final IntegerSpinner fileUploadSizeSpinner;
    private final JLabel fileUploadSizeLabel;
    private final JCheckBox uploadsCheck;
    private final IntegerSpinner uploadsSizeSpinner;
    private final JLabel uploadsPeriodLabel;
    private final IntegerSpinner uploadsPeriodSpinner;
    private final JLabel uploadsUnitLabel;
    private final JCheckBox downloadsCheck;
    private final IntegerSpinner downloadsSizeSpinner;
    private final JLabel downloadsPeriodLabel;
    private final IntegerSpinner downloadsPeriodSpinner;
    private final JLabel downloadsUnitLabel;
    private final JCheckBox transfersCheck;
    private final IntegerSpinner transfersSizeSpinner;
    private final JLabel transfersPeriodLabel;
    private final IntegerSpinner transfersPeriodSpinner;
    private final JLabel transfersUnitLabel;
    private final JCheckBox accountAuthorizationCheck;
    private final IntegerSpinner accountAttemptsSpinner;
    private final JLabel accountAttemptsLabel;
    private final IntegerSpinner accountTimeoutSpinner;
    private final JLabel accountTimeoutLabel;
    private final IntegerSpinner accountRestoringSpinner;
    private final JLabel accountRestoringLabel;
    private final JCheckBox ipAuthorizationCheck;
    private final IntegerSpinner ipAuthAttemptsSpinner;
    private final JLabel ipAuthAttemptsLabel;
    private final IntegerSpinner ipAuthTimeoutSpinner;
    private final JLabel ipAuthTimeoutLabel;
    private final IntegerSpinner ipAuthRestoringSpinner;
    private final JLabel ipAuthRestoringLabel;
    /**
     * The buttons from createButtonPanel and the menu items from showMenu use these same Action
     * objects, so enabling or disabling an action affects its button and menu item alike.
     */
    private final Action applyAction;
    private final Action resetAction;
    /**
     * Filled by the static initializer; each use below selects its entry by a fixed index.
     */
    private static final String[] resourceKeys;
    /**
     * Class objects cached by the ternary at each use site: loaded through loadClass the first
     * time and reused after that.
     */
    static Class serviceClass1;
    static Class serviceClass2;
    static Class serviceClass3;
    static Class serviceClass4;
    static Class serviceClass5;
    static Class serviceClass6;
    static Class serviceClass7;
    static Class serviceClass8;
    static Class serviceClass9;
    static Class serviceClass10;
    static Class serviceClass11;
    static Class serviceClass12;
    public static boolean eventToggleState;

    /**
     * Every control must exist before loadTexts, createSettingsPanel and updateControls run.
     * updateControls comes last so the spinners start from the domain's descriptors, not from
     * their construction values.
     */
    public ServiceLimitsPanel(EventContext context, DomainDescriptor domainDescriptor) {
        super(context, domainDescriptor.getName());
        boolean toggle = eventToggleState;

        // Fetches the domain's current descriptor of this class. The cast expects an instance of
        // the requested type, and a null result leaves the row unchecked once updateControls runs.
        maxConcurrentConnections = (MaxConcurrentConnectionsServiceDescriptor) domainDescriptor.findServiceDescriptor(serviceClass2 == null ? (serviceClass2 = loadClass(resourceKeys[12])) : serviceClass2);
        maxConcurrentCheck = new JCheckBox();
        maxConcurrentSpinner = new IntegerSpinner(0L, 1000L, 1L, 100L);
        // The controller is not stored in a field; only its construction with this box and spinner
        // matters, and every row below repeats the pattern.
        new EnablingController(maxConcurrentCheck, maxConcurrentSpinner);
        maxIPConnections = (MaxIPConnectionsServiceDescriptor) domainDescriptor.findServiceDescriptor(serviceClass3 == null ? (serviceClass3 = loadClass(resourceKeys[10])) : serviceClass3);
        ipConnectionsCheck = new JCheckBox();
        ipConnectionsSpinner = new IntegerSpinner(0L, 1000L, 1L, 100L);
        new EnablingController(ipConnectionsCheck, ipConnectionsSpinner);
        maxSessionDownloads = (MaxSessionDownloadsServiceDescriptor) domainDescriptor.findServiceDescriptor(serviceClass4 == null ? (serviceClass4 = loadClass(resourceKeys[14])) : serviceClass4);
        sessionDownloadsCheck = new JCheckBox();
        sessionDownloadsSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        new EnablingController(sessionDownloadsCheck, sessionDownloadsSpinner);
        maxSessionUploads = (MaxSessionUploadsServiceDescriptor) domainDescriptor.findServiceDescriptor(serviceClass5 == null ? (serviceClass5 = loadClass(resourceKeys[11])) : serviceClass5);
        sessionUploadsCheck = new JCheckBox();
        sessionUploadsSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        new EnablingController(sessionUploadsCheck, sessionUploadsSpinner);
        maxFileDownloadSize = (MaxFileDownloadSizeServiceDescriptor) domainDescriptor.findServiceDescriptor(serviceClass6 == null ? (serviceClass6 = loadClass(resourceKeys[7])) : serviceClass6);
        fileDownloadSizeCheck = new JCheckBox();
        fileDownloadSizeSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        fileDownloadSizeLabel = new JLabel();
        new EnablingController(fileDownloadSizeCheck, fileDownloadSizeSpinner);
        maxFileUploadSize = (MaxFileUploadSizeServiceDescriptor) domainDescriptor.findServiceDescriptor(serviceClass7 == null ? (serviceClass7 = loadClass(resourceKeys[13])) : serviceClass7);
        fileUploadSizeCheck = new JCheckBox();
        fileUploadSizeSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        fileUploadSizeLabel = new JLabel();
        new EnablingController(fileUploadSizeCheck, fileUploadSizeSpinner);
        maxUploads = (MaxUploadsServiceDescriptor) domainDescriptor.findServiceDescriptor(serviceClass8 == null ? (serviceClass8 = loadClass(resourceKeys[5])) : serviceClass8);
        uploadsCheck = new JCheckBox();
        uploadsSizeSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        uploadsPeriodLabel = new JLabel();
        uploadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        uploadsUnitLabel = new JLabel();
        // Unlike the rows above, each of the three period rows has a size spinner and a separate
        // period spinner, and both go to one EnablingController.
        new EnablingController(uploadsCheck, uploadsSizeSpinner, uploadsPeriodSpinner);
        maxDownloads = (MaxDownloadsServiceDescriptor) domainDescriptor.findServiceDescriptor(serviceClass9 == null ? (serviceClass9 = loadClass(resourceKeys[6])) : serviceClass9);
        downloadsCheck = new JCheckBox();
        downloadsSizeSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        downloadsPeriodLabel = new JLabel();
        downloadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        downloadsUnitLabel = new JLabel();
        new EnablingController(downloadsCheck, downloadsSizeSpinner, downloadsPeriodSpinner);
        maxTransfers = (MaxTransfersServiceDescriptor) domainDescriptor.findServiceDescriptor(serviceClass10 == null ? (serviceClass10 = loadClass(resourceKeys[16])) : serviceClass10);
        transfersCheck = new JCheckBox();
        transfersSizeSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        transfersPeriodLabel = new JLabel();
        transfersPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        transfersUnitLabel = new JLabel();
        new EnablingController(transfersCheck, transfersSizeSpinner, transfersPeriodSpinner);
        // Puts the upload and download boxes in one group and the transfers box in another; what
        // that grouping enforces is defined in BoxController.
        new BoxController(new JCheckBox[]{uploadsCheck, downloadsCheck}, new JCheckBox[]{transfersCheck});
        accountAuthorization = (AccountAuthorizationServiceDescriptor) domainDescriptor.findServiceDescriptor(serviceClass11 == null ? (serviceClass11 = loadClass(resourceKeys[15])) : serviceClass11);
        accountAuthorizationCheck = new JCheckBox();
        accountAttemptsSpinner = new IntegerSpinner(1L, 100L, 1L, 3L);
        accountAttemptsLabel = new JLabel();
        accountTimeoutSpinner = new IntegerSpinner(1L, 1000L, 1L, 3L);
        accountTimeoutLabel = new JLabel();
        accountRestoringSpinner = new IntegerSpinner(0L, 1000L, 1L, 0L);
        accountRestoringLabel = new JLabel();
        // One check box governs all three spinners of the account row, passed as an array; the IP
        // row below does the same.
        new EnablingController(accountAuthorizationCheck, new JComponent[]{accountAttemptsSpinner, accountTimeoutSpinner, accountRestoringSpinner});
        ipAuthorization = (IPAuthorizationServiceDescriptor) domainDescriptor.findServiceDescriptor(serviceClass12 == null ? (serviceClass12 = loadClass(resourceKeys[8])) : serviceClass12);
        ipAuthorizationCheck = new JCheckBox();
        ipAuthAttemptsSpinner = new IntegerSpinner(1L, 100L, 1L, 3L);
        ipAuthAttemptsLabel = new JLabel();
        ipAuthTimeoutSpinner = new IntegerSpinner(1L, 1000L, 1L, 3L);
        ipAuthTimeoutLabel = new JLabel();
        ipAuthRestoringSpinner = new IntegerSpinner(0L, 1000L, 1L, 0L);
        ipAuthRestoringLabel = new JLabel();
        new EnablingController(ipAuthorizationCheck, new JComponent[]{ipAuthAttemptsSpinner, ipAuthTimeoutSpinner, ipAuthRestoringSpinner});
        // Both actions get this panel along with the context.
        applyAction = new ServiceDeployAction(this.context, this);
        resetAction = new RunOperationAction(this.context, this);
        loadTexts();
        // The tab title comes from toString, which is resourceKeys[17]; resourceKeys[9] is the
        // constraint that places the button panel in this container.
        tabbedPane.addTab(toString(), createSettingsPanel());
        add(createButtonPanel(), resourceKeys[9]);
        updateControls();
        if (toggle) {
            Event.eventToggle = !Event.eventToggle;
        }
    }

    /**
     * Builds a fresh array from the controls without touching the descriptor fields, in the fixed
     * order of the rows. Cleared rows are skipped, so when every box is cleared the result is an
     * empty array, not null.
     */
    public ServiceDescriptor[] getServiceDescriptors() {
        List result = new ArrayList();
        if (maxConcurrentCheck.isSelected()) {
            result.add(new MaxConcurrentConnectionsServiceDescriptor(maxConcurrentSpinner.getIntValue()));
        }
        if (ipConnectionsCheck.isSelected()) {
            result.add(new MaxIPConnectionsServiceDescriptor(ipConnectionsSpinner.getIntValue()));
        }
        if (sessionDownloadsCheck.isSelected()) {
            result.add(new MaxSessionDownloadsServiceDescriptor(sessionDownloadsSpinner.getIntValue()));
        }
        if (sessionUploadsCheck.isSelected()) {
            result.add(new MaxSessionUploadsServiceDescriptor(sessionUploadsSpinner.getIntValue()));
        }
        if (fileDownloadSizeCheck.isSelected()) {
            // Megabytes to bytes: a spinner value of 100 becomes 100 × 1,048,576 = 104,857,600.
            result.add(new MaxFileDownloadSizeServiceDescriptor(fileDownloadSizeSpinner.getLongValue() * MEGABYTE));
        }
        if (fileUploadSizeCheck.isSelected()) {
            result.add(new MaxFileUploadSizeServiceDescriptor(fileUploadSizeSpinner.getLongValue() * MEGABYTE));
        }
        if (uploadsCheck.isSelected()) {
            // The size goes to bytes and the period from days to milliseconds: 500 and 7 become
            // 524,288,000 and 7 × 86,400,000 = 604,800,000.
            result.add(new MaxUploadsServiceDescriptor(uploadsSizeSpinner.getLongValue() * MEGABYTE, uploadsPeriodSpinner.getLongValue() * 86400000L));
        }
        if (downloadsCheck.isSelected()) {
            result.add(new MaxDownloadsServiceDescriptor(downloadsSizeSpinner.getLongValue() * MEGABYTE, downloadsPeriodSpinner.getLongValue() * 86400000L));
        }
        if (transfersCheck.isSelected()) {
            result.add(new MaxTransfersServiceDescriptor(transfersSizeSpinner.getLongValue() * MEGABYTE, transfersPeriodSpinner.getLongValue() * 86400000L));
        }
        if (accountAuthorizationCheck.isSelected()) {
            // Attempts pass through unchanged. Both timeouts are minutes times 60,000, so 3
            // minutes becomes 180,000.
            result.add(new AccountAuthorizationServiceDescriptor(accountAttemptsSpinner.getIntValue(), accountTimeoutSpinner.getLongValue() * 60000L, accountRestoringSpinner.getLongValue() * 60000L));
        }
        if (ipAuthorizationCheck.isSelected()) {
            result.add(new IPAuthorizationServiceDescriptor(ipAuthAttemptsSpinner.getIntValue(), ipAuthTimeoutSpinner.getLongValue() * 60000L, ipAuthRestoringSpinner.getLongValue() * 60000L));
        }
        // Passing a typed array of the exact size makes toArray fill and return that array, so the
        // cast to ServiceDescriptor[] holds.
        return (ServiceDescriptor[]) result.toArray(new ServiceDescriptor[result.size()]);
    }

    /**
     * Uses the same conversions as getServiceDescriptors, but stores the results in the fields,
     * with null for each cleared row. A later updateControls then shows exactly this state again.
     */
    public void updateDescriptors() {
        maxConcurrentConnections = maxConcurrentCheck.isSelected() ? new MaxConcurrentConnectionsServiceDescriptor(maxConcurrentSpinner.getIntValue()) : null;
        maxIPConnections = ipConnectionsCheck.isSelected() ? new MaxIPConnectionsServiceDescriptor(ipConnectionsSpinner.getIntValue()) : null;
        maxSessionDownloads = sessionDownloadsCheck.isSelected() ? new MaxSessionDownloadsServiceDescriptor(sessionDownloadsSpinner.getIntValue()) : null;
        maxSessionUploads = sessionUploadsCheck.isSelected() ? new MaxSessionUploadsServiceDescriptor(sessionUploadsSpinner.getIntValue()) : null;
        // Scales to bytes just as getServiceDescriptors does: 100 becomes 104,857,600.
        maxFileDownloadSize = fileDownloadSizeCheck.isSelected() ? new MaxFileDownloadSizeServiceDescriptor(fileDownloadSizeSpinner.getLongValue() * MEGABYTE) : null;
        maxFileUploadSize = fileUploadSizeCheck.isSelected() ? new MaxFileUploadSizeServiceDescriptor(fileUploadSizeSpinner.getLongValue() * MEGABYTE) : null;
        maxUploads = uploadsCheck.isSelected() ? new MaxUploadsServiceDescriptor(uploadsSizeSpinner.getLongValue() * MEGABYTE, uploadsPeriodSpinner.getLongValue() * 86400000L) : null;
        maxDownloads = downloadsCheck.isSelected() ? new MaxDownloadsServiceDescriptor(downloadsSizeSpinner.getLongValue() * MEGABYTE, downloadsPeriodSpinner.getLongValue() * 86400000L) : null;
        maxTransfers = transfersCheck.isSelected() ? new MaxTransfersServiceDescriptor(transfersSizeSpinner.getLongValue() * MEGABYTE, transfersPeriodSpinner.getLongValue() * 86400000L) : null;
        // Both timeouts are stored in milliseconds, 60,000 per minute; the attempt count is stored
        // unchanged.
        accountAuthorization = accountAuthorizationCheck.isSelected() ? new AccountAuthorizationServiceDescriptor(accountAttemptsSpinner.getIntValue(), accountTimeoutSpinner.getLongValue() * 60000L, accountRestoringSpinner.getLongValue() * 60000L) : null;
        ipAuthorization = ipAuthorizationCheck.isSelected() ? new IPAuthorizationServiceDescriptor(ipAuthAttemptsSpinner.getIntValue(), ipAuthTimeoutSpinner.getLongValue() * 60000L, ipAuthRestoringSpinner.getLongValue() * 60000L) : null;
    }

    /**
     * Inverse of updateDescriptors. A present descriptor checks its box and shows its value scaled
     * down. A null one clears the box and restores the defaults: 100, 1000, 1 day, 3 attempts, 3
     * minutes and 0 minutes.
     */
    public void updateControls() {
        boolean toggle = eventToggleState;

        maxConcurrentCheck.setSelected(maxConcurrentConnections != null);
        maxConcurrentSpinner.setIntValue(maxConcurrentConnections != null ? maxConcurrentConnections.getValue() : 100);
        ipConnectionsCheck.setSelected(maxIPConnections != null);
        ipConnectionsSpinner.setIntValue(maxIPConnections != null ? maxIPConnections.getValue() : 100);
        sessionDownloadsCheck.setSelected(maxSessionDownloads != null);
        sessionDownloadsSpinner.setIntValue(maxSessionDownloads != null ? maxSessionDownloads.getValue() : 100);
        sessionUploadsCheck.setSelected(maxSessionUploads != null);
        sessionUploadsSpinner.setIntValue(maxSessionUploads != null ? maxSessionUploads.getValue() : 100);
        fileDownloadSizeCheck.setSelected(maxFileDownloadSize != null);
        // Integer division truncates: a stored 1,572,864 bytes (1.5 MB) shows as 1, so reading the
        // controls back gives 1,048,576.
        fileDownloadSizeSpinner.setLongValue(maxFileDownloadSize != null ? maxFileDownloadSize.getValue() / MEGABYTE : 100L);
        fileUploadSizeCheck.setSelected(maxFileUploadSize != null);
        fileUploadSizeSpinner.setLongValue(maxFileUploadSize != null ? maxFileUploadSize.getValue() / MEGABYTE : 100L);
        uploadsCheck.setSelected(maxUploads != null);
        uploadsSizeSpinner.setLongValue(maxUploads != null ? maxUploads.getValue() / MEGABYTE : 1000L);
        // A reset period of 129,600,000 ms (36 hours) divided by 86,400,000 shows as 1 day; the
        // remaining 12 hours are lost on the next read-back.
        uploadsPeriodSpinner.setLongValue(maxUploads != null ? maxUploads.getResetPeriod() / 86400000L : 1L);
        downloadsCheck.setSelected(maxDownloads != null);
        downloadsSizeSpinner.setLongValue(maxDownloads != null ? maxDownloads.getValue() / MEGABYTE : 1000L);
        downloadsPeriodSpinner.setLongValue(maxDownloads != null ? maxDownloads.getResetPeriod() / 86400000L : 1L);
        transfersCheck.setSelected(maxTransfers != null);
        transfersSizeSpinner.setLongValue(maxTransfers != null ? maxTransfers.getValue() / MEGABYTE : 1000L);
        transfersPeriodSpinner.setLongValue(maxTransfers != null ? maxTransfers.getResetPeriod() / 86400000L : 1L);
        accountAuthorizationCheck.setSelected(accountAuthorization != null);
        accountAttemptsSpinner.setIntValue(accountAuthorization != null ? accountAuthorization.getMaxAttempts() : 3);
        // Timeouts come back in whole minutes, so 90,000 ms shows as 1.
        accountTimeoutSpinner.setLongValue(accountAuthorization != null ? accountAuthorization.getMaxTimeout() / 60000L : 3L);
        accountRestoringSpinner.setLongValue(accountAuthorization != null ? accountAuthorization.getRestoringTimeout() / 60000L : 0L);
        ipAuthorizationCheck.setSelected(ipAuthorization != null);
        ipAuthAttemptsSpinner.setIntValue(ipAuthorization != null ? ipAuthorization.getMaxAttempts() : 3);
        ipAuthTimeoutSpinner.setLongValue(ipAuthorization != null ? ipAuthorization.getMaxTimeout() / 60000L : 3L);
        ipAuthRestoringSpinner.setLongValue(ipAuthorization != null ? ipAuthorization.getRestoringTimeout() / 60000L : 0L);
        if (Event.eventToggle) {
            eventToggleState = !toggle;
        }
    }

    /**
     * Builds a new popup on each call from the two shared actions, switching each item's current
     * font to the plain style.
     */
    public void showMenu(Component component, int x, int y) {
        JPopupMenu popup = new JPopupMenu();
        JMenuItem applyItem = new JMenuItem(applyAction);
        applyItem.setFont(applyItem.getFont().deriveFont(Font.PLAIN));
        popup.add(applyItem);
        JMenuItem resetItem = new JMenuItem(resetAction);
        resetItem.setFont(resetItem.getFont().deriveFont(Font.PLAIN));
        popup.add(resetItem);
        // x and y are taken in the coordinate space of component, as JPopupMenu.show requires.
        popup.show(component, x, y);
    }

    /**
     * Same text as toString.
     */
    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * Display name used for this tree item and for its settings tab.
     */
    public String toString() {
        return resourceKeys[17];
    }

    /**
     * Every visible text is looked up through StringResource with this item's context. A key is
     * reused wherever rows share wording: resourceKeys[18] for both file-size labels and
     * resourceKeys[19] for both timeout labels.
     */
    private void loadTexts() {
        maxConcurrentCheck.setText(new StringResource(context, maxConcurrentLabel).toString());
        ipConnectionsCheck.setText(new StringResource(context, ipConnectionsLabel).toString());
        sessionDownloadsCheck.setText(new StringResource(context, sessionDownloadsLabel).toString());
        sessionUploadsCheck.setText(new StringResource(context, sessionUploadsLabel).toString());
        fileDownloadSizeCheck.setText(new StringResource(context, fileDownloadSizeLabelText).toString());
        fileDownloadSizeLabel.setText(new StringResource(context, resourceKeys[18]).toString());
        fileUploadSizeCheck.setText(new StringResource(context, fileUploadSizeLabelText).toString());
        fileUploadSizeLabel.setText(new StringResource(context, resourceKeys[18]).toString());
        uploadsCheck.setText(new StringResource(context, uploadsLabel).toString());
        uploadsPeriodLabel.setText(new StringResource(context, periodLabelText).toString());
        uploadsUnitLabel.setText(new StringResource(context, unitLabelText).toString());
        downloadsCheck.setText(new StringResource(context, downloadsLabel).toString());
        downloadsPeriodLabel.setText(new StringResource(context, periodLabelText).toString());
        downloadsUnitLabel.setText(new StringResource(context, unitLabelText).toString());
        transfersCheck.setText(new StringResource(context, transfersLabel).toString());
        transfersPeriodLabel.setText(new StringResource(context, periodLabelText).toString());
        transfersUnitLabel.setText(new StringResource(context, unitLabelText).toString());
        accountAuthorizationCheck.setText(new StringResource(context, accountAuthorizationLabel).toString());
        accountAttemptsLabel.setText(new StringResource(context, attemptsLabelText).toString());
        accountTimeoutLabel.setText(new StringResource(context, resourceKeys[19]).toString());
        accountRestoringLabel.setText(new StringResource(context, restoringLabelText).toString());
        ipAuthorizationCheck.setText(new StringResource(context, ipAuthorizationLabel).toString());
        ipAuthAttemptsLabel.setText(new StringResource(context, attemptsLabelText).toString());
        ipAuthTimeoutLabel.setText(new StringResource(context, resourceKeys[19]).toString());
        ipAuthRestoringLabel.setText(new StringResource(context, restoringLabelText).toString());
    }

    /**
     * Components are added in reading order, so the sequence of add calls is the layout.
     * resourceKeys[1] goes on the last component of every row, resourceKeys[0] on the size spinner
     * of each period row and resourceKeys[2] on each attempts spinner.
     */
    private JPanel createSettingsPanel() {
        // The layout constraints are empty; the column and row constraints come from
        // resourceKeys[3] and resourceKeys[4].
        JPanel panel = new JPanel(new MigLayout("", resourceKeys[3], resourceKeys[4]));
        panel.add(maxConcurrentCheck);
        panel.add(maxConcurrentSpinner, resourceKeys[1]);
        panel.add(ipConnectionsCheck);
        panel.add(ipConnectionsSpinner, resourceKeys[1]);
        panel.add(sessionDownloadsCheck);
        panel.add(sessionDownloadsSpinner, resourceKeys[1]);
        panel.add(sessionUploadsCheck);
        panel.add(sessionUploadsSpinner, resourceKeys[1]);
        panel.add(fileDownloadSizeCheck);
        panel.add(fileDownloadSizeSpinner);
        panel.add(fileDownloadSizeLabel, resourceKeys[1]);
        panel.add(fileUploadSizeCheck);
        panel.add(fileUploadSizeSpinner);
        panel.add(fileUploadSizeLabel, resourceKeys[1]);
        panel.add(uploadsCheck);
        panel.add(uploadsSizeSpinner, resourceKeys[0]);
        panel.add(uploadsPeriodLabel);
        panel.add(uploadsPeriodSpinner);
        panel.add(uploadsUnitLabel, resourceKeys[1]);
        panel.add(downloadsCheck);
        panel.add(downloadsSizeSpinner, resourceKeys[0]);
        panel.add(downloadsPeriodLabel);
        panel.add(downloadsPeriodSpinner);
        panel.add(downloadsUnitLabel, resourceKeys[1]);
        panel.add(transfersCheck);
        panel.add(transfersSizeSpinner, resourceKeys[0]);
        panel.add(transfersPeriodLabel);
        panel.add(transfersPeriodSpinner);
        panel.add(transfersUnitLabel, resourceKeys[1]);
        panel.add(accountAuthorizationCheck);
        panel.add(accountAttemptsSpinner, resourceKeys[2]);
        panel.add(accountAttemptsLabel);
        panel.add(accountTimeoutSpinner);
        panel.add(accountTimeoutLabel);
        panel.add(accountRestoringSpinner);
        panel.add(accountRestoringLabel, resourceKeys[1]);
        panel.add(ipAuthorizationCheck);
        panel.add(ipAuthAttemptsSpinner, resourceKeys[2]);
        panel.add(ipAuthAttemptsLabel);
        panel.add(ipAuthTimeoutSpinner);
        panel.add(ipAuthTimeoutLabel);
        panel.add(ipAuthRestoringSpinner);
        panel.add(ipAuthRestoringLabel, resourceKeys[1]);
        return panel;
    }

    /**
     * Places buttons for the two shared actions, with a 12-pixel empty top border separating them
     * from the settings above.
     */
    private JPanel createButtonPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[]{new JButton(applyAction), new JButton(resetAction)}, 2);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * Wraps the checked ClassNotFoundException in a NoClassDefFoundError with the original as its
     * cause, so the static initializer and the constructor need no throws clause or catch.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * A one-character array has that character XORed with 30; an array of any other length is
     * returned unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] ca = s.toCharArray();
        if (ca.length == 1) {
            ca[0] = (char) (ca[0] ^ 30);
        }

        return ca;
    }

    // XORs every character with a repeating five-value key
    private static String decode(char[] ca) {
        // Works on the array it is given, so the caller's array is changed in place. The loop runs
        // from the last index down to 0.
        char[] chars = ca;

        // The index modulo 5 picks the key: remainders 0 to 4 use 87, 29, 25, 21 and 30.
        for (int index = ca.length; --index >= 0; chars[index] = (char) (chars[index] ^ (index % 5 != 0 ? (index % 5 != 1 ? (index % 5 != 2 ? (index % 5 != 3 ? 30 : 21) : 25) : 29) : 87))) {
            ;
        }

        // Interning makes equal results share a single String instance.
        return (new String(chars)).intern();
    }

}
