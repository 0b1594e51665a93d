/*
 * Builds a wizard step that edits one Account on four tabs: account details, mapped resources,
 * transfer quotas and domain administration rights. The constructor creates every widget, labels
 * them from the indexed strings table, lays them out in tabs and then loads the account's values
 * into them. buildAccount reads the widgets back into a new Account built from the original.
 * Quotas are shown to the user in megabytes and days but stored in bytes and milliseconds, so
 * makeQuota and populateFields convert in opposite directions. Checkbox-to-control enabling is
 * handled by EnablingController instances.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.mft.security.TransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.LabelField;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.util.gui.tools.BoxController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import net.miginfocom.swing.MigLayout;

final class AccountEditorDialog extends WizardStepPanel {
    /**
     * The argument arrays supply the choices offered: ownerNames fill the owner combo, groups fill
     * the group combo, and bindedKeys fill the selectable key list. currentQuota supplies the
     * read-only usage summaries on the quota tab. The account must be non-null, which the Assert
     * enforces. currentQuota is dereferenced directly, so it must be non-null as well.
     */
    public AccountEditorDialog(EventContext context, String panelName, Account account, String[] ownerNames, Group[] groups, String[] bindedKeys, ResourceDescriptor[] resourceDescriptors, AccountTransferQuota currentQuota) throws Throwable {
        super(context, new JPanel());
        boolean flag = AccountUtils.flag;
        Assert.notNull(account);
        this.account = account;
        usernameLabel = new JLabel();
        usernameField = new JTextField();
        loginLabel = new JLabel();
        loginField = new JTextField();
        passwordAction = new PasswordPromptAction(this.context, panelName, account);
        ownerCheckBox = new JCheckBox();
        ownerCombo = new JComboBox<>(ownerNames);
        new EnablingController(ownerCheckBox, ownerCombo);
        // With no owner names there is nothing to pick, so the owner checkbox and combo are
        // unchecked and disabled. buildAccount then writes an empty owner.
        if (ownerNames.length == 0) {
            ownerCheckBox.setSelected(false);
            ownerCheckBox.setEnabled(false);
            ownerCombo.setEnabled(false);
        }
        expirationCheckBox = new JCheckBox();
        // Starts at the current date with no lower or upper bound, and the spinner steps by one
        // day. The editor shows the value using the shared dateFormat pattern.
        expirationSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
        expirationSpinner.setEditor(new JSpinner.DateEditor(expirationSpinner, dateFormat));
        groupCheckBox = new JCheckBox();
        groupCombo = new JComboBox<>(groups);
        if (groups.length == 0) {
            groupCheckBox.setSelected(false);
            groupCheckBox.setEnabled(false);
            groupCombo.setEnabled(false);
        }
        bindedKeysLabel = new JLabel();
        bindedKeysList = new SelectableList(bindedKeys, false);
        new SelectableListListener(bindedKeysList);
        enabledCheckBox = new JCheckBox();
        securedCheckBox = new JCheckBox();
        passwordChangeCheckBox = new JCheckBox();
        emailTransferCheckBox = new JCheckBox();
        emailLabel = new JLabel();
        emailField = new JTextField();
        resourcesPanel = new VirtualFileTablePanel(this.context, resourceDescriptors, false);
        tabbedPane = new JTabbedPane();
        // The quota controls below are disabled as a group whenever the loaded settings report
        // isEnabledTwo() as false. The account's existing quotas are still loaded into them.
        ManagerSettings managerSettings = ManagerSettings.load(this.context);
        uploadsQuotaCheckBox = new JCheckBox();
        // Values are whole megabytes; makeQuota multiplies by 1024*1024 and populateFields divides
        // by it. This upload group is repeated exactly for downloads and combined transfers.
        uploadsBytesSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        uploadsAmountLabel = new JLabel();
        // Values are whole days, converted to milliseconds by makeQuota.
        uploadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        uploadsPeriodLabel = new JLabel();
        new EnablingController(uploadsQuotaCheckBox, uploadsBytesSpinner, uploadsPeriodSpinner);
        if (!managerSettings.isEnabledTwo()) {
            uploadsQuotaCheckBox.setEnabled(false);
            uploadsBytesSpinner.setEnabled(false);
            uploadsPeriodSpinner.setEnabled(false);
        }
        downloadsQuotaCheckBox = new JCheckBox();
        downloadsBytesSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        downloadsAmountLabel = new JLabel();
        downloadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        downloadsPeriodLabel = new JLabel();
        new EnablingController(downloadsQuotaCheckBox, downloadsBytesSpinner, downloadsPeriodSpinner);
        if (!managerSettings.isEnabledTwo()) {
            downloadsQuotaCheckBox.setEnabled(false);
            downloadsBytesSpinner.setEnabled(false);
            downloadsPeriodSpinner.setEnabled(false);
        }
        transfersQuotaCheckBox = new JCheckBox();
        transfersBytesSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        transfersAmountLabel = new JLabel();
        transfersPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        transfersPeriodLabel = new JLabel();
        new EnablingController(transfersQuotaCheckBox, transfersBytesSpinner, transfersPeriodSpinner);
        if (!managerSettings.isEnabledTwo()) {
            transfersQuotaCheckBox.setEnabled(false);
            transfersBytesSpinner.setEnabled(false);
            transfersPeriodSpinner.setEnabled(false);
        }
        new BoxController(new JCheckBox[]{uploadsQuotaCheckBox, downloadsQuotaCheckBox}, new JCheckBox[]{transfersQuotaCheckBox});
        quotasLabel = new JLabel();
        // These three read-only fields show the live usage passed in as currentQuota, not the
        // account's configured limits.
        uploadsQuotaField = new LabelField(describeQuota(currentQuota.getUploadsQuota()));
        downloadsQuotaLabel = new JLabel();
        downloadsQuotaField = new LabelField(describeQuota(currentQuota.getDownloadsQuota()));
        transfersQuotaLabel = new JLabel();
        transfersQuotaField = new LabelField(describeQuota(currentQuota.getTransfersQuota()));
        administrationCheckBox = new JCheckBox();
        manageNonOwnedCheckBox = new JCheckBox();
        maxOwnedCheckBox = new JCheckBox();
        // Only meaningful while maxOwnedCheckBox is ticked. buildAccount then stores its value as
        // the owned-account cap.
        maxOwnedSpinner = new IntegerSpinner(1L, 1000L, 1L);
        groupAssignmentCheckBox = new JCheckBox();
        resourceMappingCheckBox = new JCheckBox();
        restrictDirCheckBox = new JCheckBox();
        restrictDirField = new JTextField();
        // The browse action gets a label, a mnemonic taken from the first character of another
        // string resource, a directories-only chooser, and the restrict-dir text field as its
        // target.
        browseButton = new JButton(new ColumnChooserAction(new StringResource(this.context, strings[14]).toString(), new StringResource(this.context, strings[15]).toString().charAt(0), createFileChooser(), restrictDirField));
        shareQuotasCheckBox = new JCheckBox();
        // The order is required. setTexts labels widgets that buildTabs places, and buildTabs
        // creates the group and expiration EnablingControllers. populateFields comes last so its
        // checkbox selections are made with every controller already attached.
        setTexts();
        buildTabs();
        populateFields(groups);
        if (Event.eventToggle) {
            AccountUtils.flag = !flag;
        }
    }

    /**
     * Builds the edited account without touching the one being edited. It starts from a new
     * Account constructed from the original and then overwrites each field the dialog exposes.
     */
    public Account buildAccount() {
        boolean flag = AccountUtils.flag;
        Account newAccount = new Account(account);
        newAccount.setUsername(usernameField.getText());
        // A null password from the prompt means no new one was entered. In that case setPassword
        // is skipped and the value the constructor took from the original stays.
        char[] password = passwordAction.getPassword();
        if (password != null) {
            newAccount.setPassword(password);
        }
        newAccount.setResources(resourcesPanel.getFiles());
        // An unticked owner is stored as the empty string rather than null.
        String owner = ownerCheckBox.isSelected() ? (String) ownerCombo.getSelectedItem() : "";
        newAccount.setOwner(owner);
        // A cleared expiration checkbox stores null, meaning no expiration date.
        newAccount.setExpirationDate(expirationCheckBox.isSelected() ? (Date) expirationSpinner.getValue() : null);
        // Both conditions are needed: the box may be ticked while the combo has no selection
        // (index -1), and then the group is stored as null.
        if (groupCheckBox.isSelected() && groupCombo.getSelectedIndex() != -1) {
            newAccount.setGroupName(((Group) groupCombo.getSelectedItem()).getName());
            if (flag) {
                newAccount.setGroupName(null);
            }
        } else {
            newAccount.setGroupName(null);
        }
        // Stores only the keys currently selected in the list, not all offered keys.
        newAccount.setBindedKeys(toStringArray(bindedKeysList.getSelected()));
        newAccount.setSecured(securedCheckBox.isSelected());
        newAccount.setEnabled(enabledCheckBox.isSelected());
        newAccount.setPasswordChangingAllowed(passwordChangeCheckBox.isSelected());
        newAccount.setEmailFileTransferAllowed(emailTransferCheckBox.isSelected());
        newAccount.setEmailAddress(emailField.getText());
        // An unticked quota is stored as null. For example, a ticked uploads box with 10 MB over 2
        // days becomes Quota(10485760, 172800000).
        newAccount.setUploadsQuota(uploadsQuotaCheckBox.isSelected() ? makeQuota(uploadsBytesSpinner.getLongValue(), uploadsPeriodSpinner.getLongValue()) : null);
        newAccount.setDownloadsQuota(downloadsQuotaCheckBox.isSelected() ? makeQuota(downloadsBytesSpinner.getLongValue(), downloadsPeriodSpinner.getLongValue()) : null);
        newAccount.setTransfersQuota(transfersQuotaCheckBox.isSelected() ? makeQuota(transfersBytesSpinner.getLongValue(), transfersPeriodSpinner.getLongValue()) : null);
        // Administration rights are only built when the box is ticked. Each sub-option with its
        // own checkbox (max owned, restrict dir) stores null when that box is cleared.
        if (administrationCheckBox.isSelected()) {
            DomainAdministration administration = new DomainAdministration();
            administration.setManageNonOwned(manageNonOwnedCheckBox.isSelected());
            administration.setMaxOwnedCount(maxOwnedCheckBox.isSelected() ? new Integer(maxOwnedSpinner.getIntValue()) : null);
            administration.setAllowGroupAssignment(groupAssignmentCheckBox.isSelected());
            administration.setAllowResourceMapping(resourceMappingCheckBox.isSelected());
            administration.setRestrictDir(restrictDirCheckBox.isSelected() ? restrictDirField.getText() : null);
            administration.setShareQuotas(shareQuotasCheckBox.isSelected());
            newAccount.setAdministration(administration);
            if (!flag) {
                return newAccount;
            }
        }
        // Reached when administration is unticked, clearing any rights the original had.
        newAccount.setAdministration(null);
        return newAccount;
    }

    /**
     * This step performs no validation and always accepts its input.
     */
    public boolean isCorrect() {
        return true;
    }

    /**
     * The localized title of this step. setTexts also uses it as the panel header.
     */
    public String toString() {
        return new StringResource(context, strings[13]).toString();
    }

    /**
     * Converts user units to storage units. 1000 MB becomes 1048576000 bytes and 1 day becomes
     * 86400000 ms. The largest spinner values (1000000 MB, 1000 days) still fit comfortably in a
     * long.
     */
    private Quota makeQuota(long megabytes, long days) {
        return new Quota(megabytes * 1024L * 1024L, days * 24L * 60L * 60L * 1000L);
    }

    /**
     * A null quota means no usage record, and a separate message is returned. Otherwise the
     * message is formatted with two byte counts, transferred bytes first and the quota value
     * second.
     */
    private String describeQuota(TransferQuota quota) {
        if (quota != null) {
            Object[] args = new Object[]{ByteFormat.format(quota.getTransferredBytes()), ByteFormat.format(quota.getValue())};
            return new StringResource(context, strings[16]).toString(args);
        } else {
            return new StringResource(context, strings[17]).toString();
        }
    }

    /**
     * Every visible text comes from the strings table by index. The indices must line up with the
     * order the static block fills that table. The three amount labels share one entry, and so do
     * the three period labels.
     */
    private void setTexts() {
        usernameLabel.setText(new StringResource(context, strings[32]).toString());
        loginLabel.setText(new StringResource(context, strings[42]).toString());
        ownerCheckBox.setText(new StringResource(context, strings[34]).toString());
        expirationCheckBox.setText(new StringResource(context, strings[21]).toString());
        groupCheckBox.setText(new StringResource(context, strings[29]).toString());
        bindedKeysLabel.setText(new StringResource(context, strings[33]).toString());
        enabledCheckBox.setText(new StringResource(context, strings[20]).toString());
        securedCheckBox.setText(new StringResource(context, strings[38]).toString());
        passwordChangeCheckBox.setText(new StringResource(context, strings[31]).toString());
        emailTransferCheckBox.setText(new StringResource(context, strings[25]).toString());
        emailLabel.setText(new StringResource(context, strings[24]).toString());
        uploadsQuotaCheckBox.setText(new StringResource(context, strings[37]).toString());
        uploadsAmountLabel.setText(new StringResource(context, strings[41]).toString());
        uploadsPeriodLabel.setText(new StringResource(context, strings[43]).toString());
        downloadsQuotaCheckBox.setText(new StringResource(context, strings[28]).toString());
        downloadsAmountLabel.setText(new StringResource(context, strings[41]).toString());
        downloadsPeriodLabel.setText(new StringResource(context, strings[43]).toString());
        transfersQuotaCheckBox.setText(new StringResource(context, strings[27]).toString());
        transfersAmountLabel.setText(new StringResource(context, strings[41]).toString());
        transfersPeriodLabel.setText(new StringResource(context, strings[43]).toString());
        quotasLabel.setText(new StringResource(context, strings[44]).toString());
        downloadsQuotaLabel.setText(new StringResource(context, strings[22]).toString());
        transfersQuotaLabel.setText(new StringResource(context, strings[35]).toString());
        administrationCheckBox.setText(new StringResource(context, strings[36]).toString());
        manageNonOwnedCheckBox.setText(new StringResource(context, strings[40]).toString());
        maxOwnedCheckBox.setText(new StringResource(context, strings[26]).toString());
        groupAssignmentCheckBox.setText(new StringResource(context, strings[30]).toString());
        resourceMappingCheckBox.setText(new StringResource(context, strings[23]).toString());
        restrictDirCheckBox.setText(new StringResource(context, strings[39]).toString());
        shareQuotasCheckBox.setText(new StringResource(context, strings[19]).toString());
        dataPanel.setHeader(toString(), new StringResource(context, strings[18]).toString());
    }

    /**
     * Limited to directories because the chosen path fills the restrict-dir field.
     */
    private JFileChooser createFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, strings[45]).toString());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return chooser;
    }

    /**
     * The login is shown for reference only, so its field is made read-only before layout. The
     * four tabs are added in order: account, resources, quotas, administration.
     */
    private void buildTabs() {
        loginField.setEditable(false);
        innerPanel.setLayout(new BorderLayout());
        tabbedPane.addTab(new StringResource(context, strings[3]).toString(), createAccountPanel());
        resourcesPanel.setBorder(UITools.createRecommendedBorder());
        tabbedPane.addTab(new StringResource(context, strings[4]).toString(), resourcesPanel);
        tabbedPane.addTab(new StringResource(context, strings[2]).toString(), createQuotaPanel());
        tabbedPane.addTab(new StringResource(context, strings[0]).toString(), createAdministrationPanel());
        // The constraint taken from strings[1] picks the BorderLayout region that the tabbed pane
        // occupies.
        innerPanel.add(tabbedPane, strings[1]);
    }

    /**
     * Column and row layout and each component's cell constraint come from entries of the strings
     * table, so layout changes go through those entries.
     */
    private JPanel createAccountPanel() {
        JPanel panel = new JPanel(new MigLayout("", strings[8], strings[11]));
        panel.add(usernameLabel);
        panel.add(usernameField, strings[7]);
        panel.add(loginLabel);
        panel.add(loginField, strings[10]);
        panel.add(new JButton(passwordAction), strings[6]);
        panel.add(ownerCheckBox);
        panel.add(ownerCombo, strings[5]);
        panel.add(bindedKeysLabel);
        panel.add(new JScrollPane(bindedKeysList), strings[12]);
        panel.add(emailLabel);
        panel.add(emailField, strings[7]);
        // These controllers are created here, during buildTabs, which is why populateFields must
        // run after buildTabs.
        new EnablingController(groupCheckBox, groupCombo);
        panel.add(groupCheckBox);
        panel.add(groupCombo, strings[9]);
        new EnablingController(expirationCheckBox, expirationSpinner);
        panel.add(expirationCheckBox);
        panel.add(expirationSpinner, strings[6]);
        panel.add(enabledCheckBox);
        panel.add(passwordChangeCheckBox, strings[6]);
        panel.add(securedCheckBox);
        panel.add(emailTransferCheckBox, strings[6]);
        panel.add(administrationCheckBox, strings[9]);
        return panel;
    }

    /**
     * The first three rows show current usage. Each later row pairs a quota checkbox with its
     * megabyte spinner and day spinner.
     */
    private JPanel createQuotaPanel() {
        JPanel panel = new JPanel(new MigLayout("", strings[47], strings[11]));
        panel.add(quotasLabel);
        panel.add(uploadsQuotaField, strings[46]);
        panel.add(downloadsQuotaLabel);
        panel.add(downloadsQuotaField, strings[46]);
        panel.add(transfersQuotaLabel);
        panel.add(transfersQuotaField, strings[46]);
        panel.add(uploadsQuotaCheckBox);
        panel.add(uploadsBytesSpinner, strings[48]);
        panel.add(uploadsAmountLabel);
        panel.add(uploadsPeriodSpinner);
        panel.add(uploadsPeriodLabel, strings[6]);
        panel.add(downloadsQuotaCheckBox);
        panel.add(downloadsBytesSpinner, strings[48]);
        panel.add(downloadsAmountLabel);
        panel.add(downloadsPeriodSpinner);
        panel.add(downloadsPeriodLabel, strings[6]);
        panel.add(transfersQuotaCheckBox);
        panel.add(transfersBytesSpinner, strings[48]);
        panel.add(transfersAmountLabel);
        panel.add(transfersPeriodSpinner);
        panel.add(transfersPeriodLabel, strings[6]);
        return panel;
    }

    /**
     * Builds the administration tab with its sub-option checkboxes and the max-owned and
     * restrict-dir rows.
     */
    private JPanel createAdministrationPanel() {
        JPanel panel = new JPanel(new MigLayout("", strings[8], strings[11]));
        panel.add(administrationCheckBox, strings[9]);
        // All administration sub-options are tied to the master administration checkbox.
        new EnablingController(administrationCheckBox, new JComponent[]{manageNonOwnedCheckBox, maxOwnedCheckBox, groupAssignmentCheckBox, resourceMappingCheckBox, restrictDirCheckBox, shareQuotasCheckBox});
        // The listener receives this dialog, so it can reach the static autoFillRestrictDirOf
        // entry point.
        administrationCheckBox.addItemListener(new AccountDialogItemListener(this));
        panel.add(manageNonOwnedCheckBox, strings[9]);
        panel.add(maxOwnedCheckBox);
        panel.add(maxOwnedSpinner, strings[6]);
        new EnablingController(maxOwnedCheckBox, maxOwnedSpinner);
        panel.add(groupAssignmentCheckBox, strings[9]);
        panel.add(resourceMappingCheckBox, strings[9]);
        panel.add(restrictDirCheckBox);
        panel.add(restrictDirField, strings[10]);
        panel.add(browseButton, strings[6]);
        new EnablingController(restrictDirCheckBox, restrictDirField, browseButton);
        panel.add(shareQuotasCheckBox, strings[9]);
        return panel;
    }

    /**
     * Copies the account's stored values into the widgets. Each optional value sets its checkbox
     * from whether the value is present.
     */
    private void populateFields(Group[] groups) {
        boolean flag = AccountUtils.flag;
        usernameField.setText(account.getUsername());
        loginField.setText(account.getLogin());
        // The owner box is ticked only for a non-blank owner and a non-empty combo. An owner
        // missing from the combo list is passed to setSelectedItem as-is.
        if (StringTools.isValidString(account.getOwner()) && ownerCombo.getItemCount() > 0) {
            ownerCheckBox.setSelected(true);
            ownerCombo.setSelectedItem(account.getOwner());
            if (flag) {
                ownerCheckBox.setSelected(false);
            }
        } else {
            ownerCheckBox.setSelected(false);
        }
        if (account.getExpirationDate() != null) {
            expirationCheckBox.setSelected(true);
            expirationSpinner.setValue(account.getExpirationDate());
            if (flag) {
                expirationCheckBox.setSelected(false);
            }
        } else {
            expirationCheckBox.setSelected(false);
        }
        // A group name with no matching Group makes findGroup return null, so the box can be
        // ticked while the combo has no selection. buildAccount then stores null.
        groupCheckBox.setSelected(account.getGroupName() != null);
        groupCombo.setSelectedItem(findGroup(account.getGroupName(), groups));
        String[] bindedKeys = account.getBindedKeys();
        // A null key array is treated as no selected keys.
        bindedKeysList.setSelected(bindedKeys != null ? bindedKeys : new Object[0]);
        enabledCheckBox.setSelected(account.isEnabled());
        securedCheckBox.setSelected(account.isSecured());
        passwordChangeCheckBox.setSelected(account.getPasswordChangingAllowed());
        emailTransferCheckBox.setSelected(account.isEmailFileTransferAllowed());
        emailField.setText(account.getEmailAddress());
        resourcesPanel.setFiles(account.getResources());
        uploadsQuotaCheckBox.setSelected(account.getUploadsQuota() != null);
        // Integer division truncates. A 1572864-byte quota (1.5 MB) shows as 1, and saving
        // rebuilds it as 1048576 bytes. A reset period under one day truncates to 0. Missing
        // quotas get defaults of 1000 MB and 1 day.
        uploadsBytesSpinner.setLongValue(account.getUploadsQuota() != null ? account.getUploadsQuota().getBytes() / 1024L / 1024L : 1000L);
        uploadsPeriodSpinner.setLongValue(account.getUploadsQuota() != null ? account.getUploadsQuota().getResetPeriod() / 24L / 60L / 60L / 1000L : 1L);
        downloadsQuotaCheckBox.setSelected(account.getDownloadsQuota() != null);
        downloadsBytesSpinner.setLongValue(account.getDownloadsQuota() != null ? account.getDownloadsQuota().getBytes() / 1024L / 1024L : 1000L);
        downloadsPeriodSpinner.setLongValue(account.getDownloadsQuota() != null ? account.getDownloadsQuota().getResetPeriod() / 24L / 60L / 60L / 1000L : 1L);
        transfersQuotaCheckBox.setSelected(account.getTransfersQuota() != null);
        transfersBytesSpinner.setLongValue(account.getTransfersQuota() != null ? account.getTransfersQuota().getBytes() / 1024L / 1024L : 1000L);
        transfersPeriodSpinner.setLongValue(account.getTransfersQuota() != null ? account.getTransfersQuota().getResetPeriod() / 24L / 60L / 60L / 1000L : 1L);
        // With no stored administration, the box is cleared and the sub-options keep their initial
        // unticked state.
        DomainAdministration administration = account.getAdministration();
        if (administration != null) {
            administrationCheckBox.setSelected(true);
            manageNonOwnedCheckBox.setSelected(administration.isManageNonOwned());
            if (administration.getMaxOwnedCount() != null) {
                maxOwnedCheckBox.setSelected(true);
                maxOwnedSpinner.setIntValue(administration.getMaxOwnedCount());
                if (flag) {
                    maxOwnedCheckBox.setSelected(false);
                }
            } else {
                maxOwnedCheckBox.setSelected(false);
            }
            groupAssignmentCheckBox.setSelected(administration.isAllowGroupAssignment());
            resourceMappingCheckBox.setSelected(administration.isAllowResourceMapping());
            if (administration.getRestrictDir() != null) {
                restrictDirCheckBox.setSelected(true);
                restrictDirField.setText(administration.getRestrictDir());
                if (flag) {
                    restrictDirCheckBox.setSelected(false);
                }
            } else {
                restrictDirCheckBox.setSelected(false);
            }
            shareQuotasCheckBox.setSelected(administration.isShareQuotas());
            if (!flag) {
                return;
            }
        }
        administrationCheckBox.setSelected(false);
    }

    /**
     * Matches by exact, case-sensitive name and returns null when nothing matches. A null
     * groupName never matches, because equals(null) is false.
     */
    private Object findGroup(String groupName, Group[] groups) {
        boolean flag = AccountUtils.flag;
        for (int i = 0; i < groups.length; i++) {
            Group group = groups[i];
            if (group.getName().equals(groupName)) {
                return group;
            }
            if (flag) {
                break;
            }
        }
        return null;
    }

    /**
     * Each element must be a String, or the cast throws ClassCastException. An empty input gives
     * an empty array.
     */
    private String[] toStringArray(Object[] set) {
        boolean flag = AccountUtils.flag;
        String[] names = new String[set.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = (String) set[i];
            if (flag) {
                break;
            }
        }
        return names;
    }

    /**
     * Only fills in an empty restrict-dir field, so a path the user typed is never overwritten.
     * When a local path is found, it also ticks the restrict-dir checkbox.
     */
    private void autoFillRestrictDir() {
        if (restrictDirField.getText().length() != 0) {
            return;
        }

        String autoPath = findLocalPath(account);
        if (autoPath != null) {
            restrictDirCheckBox.setSelected(true);
            restrictDirField.setText(autoPath);
        }
    }

    /**
     * Example: resources [remote, local mapped at "/data", local mapped at the separator]. The
     * loop takes the first local one, then replaces it with the separator-mapped one and stops.
     * With no local resources the result is null.
     */
    private String findLocalPath(Account account) {
        boolean flag = AccountUtils.flag;
        // Reads the resources of the account passed to the constructor, not the rows currently
        // edited in resourcesPanel.
        List<VirtualFileDescriptor> resources = Arrays.asList(account.getResources());
        VirtualLocalFileDescriptor localDescriptor = null;
        // Prefer the local resource mapped at the separator path, else the first local one.
        for (VirtualFileDescriptor descriptor : resources) {
            if (!(descriptor instanceof VirtualLocalFileDescriptor)) {
                continue;
            }
            if (localDescriptor == null) {
                localDescriptor = (VirtualLocalFileDescriptor) descriptor;
            }
            if (PathUtils.getSeparator().equals(descriptor.getPath())) {
                localDescriptor = (VirtualLocalFileDescriptor) descriptor;
                if (!flag) {
                    break;
                }
            }
            if (flag) {
                break;
            }
        }
        return localDescriptor != null ? localDescriptor.getRealPath() : null;
    }

    /**
     * Static entry point for autoFillRestrictDir, usable by other classes in the package that hold
     * a dialog reference.
     */
    static void autoFillRestrictDirOf(AccountEditorDialog dialog) {
        dialog.autoFillRestrictDir();
    }

    /**
     * The account being edited. It is the source for populateFields, the base for buildAccount,
     * and the resource list searched by findLocalPath.
     */
    private final Account account;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel loginLabel;
    private final JTextField loginField;

    /**
     * Holds any newly entered password until buildAccount reads it.
     */
    private final PasswordPromptAction passwordAction;

    private final JCheckBox ownerCheckBox;
    private final JComboBox ownerCombo;
    private final JCheckBox expirationCheckBox;

    /**
     * Holds a Date. It is read only when expirationCheckBox is ticked.
     */
    private final JSpinner expirationSpinner;

    private final JCheckBox groupCheckBox;
    private final JComboBox groupCombo;
    private final JLabel bindedKeysLabel;
    private final SelectableList bindedKeysList;
    private final JCheckBox enabledCheckBox;
    private final JCheckBox securedCheckBox;
    private final JCheckBox passwordChangeCheckBox;
    private final JCheckBox emailTransferCheckBox;
    private final JLabel emailLabel;
    private final JTextField emailField;
    private final VirtualFileTablePanel resourcesPanel;

    private final JCheckBox uploadsQuotaCheckBox;
    private final IntegerSpinner uploadsBytesSpinner;
    private final JLabel uploadsAmountLabel;
    private final IntegerSpinner uploadsPeriodSpinner;
    private final JLabel uploadsPeriodLabel;
    private final JCheckBox downloadsQuotaCheckBox;
    private final IntegerSpinner downloadsBytesSpinner;
    private final JLabel downloadsAmountLabel;
    private final IntegerSpinner downloadsPeriodSpinner;
    private final JLabel downloadsPeriodLabel;
    private final JCheckBox transfersQuotaCheckBox;
    private final IntegerSpinner transfersBytesSpinner;
    private final JLabel transfersAmountLabel;
    private final IntegerSpinner transfersPeriodSpinner;
    private final JLabel transfersPeriodLabel;
    private final JLabel quotasLabel;
    /**
     * Read-only usage summaries built once in the constructor from currentQuota. They are not
     * refreshed afterwards.
     */
    private final LabelField uploadsQuotaField;
    private final JLabel downloadsQuotaLabel;
    private final LabelField downloadsQuotaField;
    private final JLabel transfersQuotaLabel;
    private final LabelField transfersQuotaField;

    private final JCheckBox administrationCheckBox;
    private final JCheckBox manageNonOwnedCheckBox;
    private final JCheckBox maxOwnedCheckBox;
    private final IntegerSpinner maxOwnedSpinner;

    private final JCheckBox groupAssignmentCheckBox;
    private final JCheckBox resourceMappingCheckBox;
    private final JCheckBox restrictDirCheckBox;
    private final JCheckBox shareQuotasCheckBox;
    private final JTextField restrictDirField;
    private final JButton browseButton;
    private final JTabbedPane tabbedPane;
    /**
     * Pattern handed to the expiration spinner's DateEditor.
     */
    private static final String dateFormat;
    private static final int BYTES_PER_MB = 1024 * 1024;

    static {
        // Runs once on class load. It sets dateFormat first and then fills the strings table in
        // order, so the position of each entry is the index that setTexts, the layout code and the
        // resource lookups use.
        List l = new ArrayList();
        dateFormat = decryptString(prepareKey(""));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        l.add(decryptString(prepareKey("")));
        strings = (String[]) l.toArray(new String[0]);
    }

    // The string constants are stored XOR-masked and unmasked on class load.
    private static char[] prepareKey(String key) {
        // A one-character key gets an extra XOR on its single character. Keys of any other length
        // pass through unchanged.
        char[] keyChars = key.toCharArray();
        if (keyChars.length == 1) {
            keyChars[0] ^= '`';
        }
        return keyChars;
    }

    /**
     * Unmasks the array in place, XORing each character with one of five fixed masks chosen by its
     * position modulo 5. The same array is then wrapped into the result string.
     */
    private static String decryptString(char[] encrypted) {
        int len = encrypted.length;
        for (int i = 0; i < len; ++i) {
            char c = encrypted[i];
            // Positions 0, 5, 10 and so on share one mask, positions 1, 6, 11 share the next, and
            // the pattern repeats every five characters.
            switch (i % 5) {
                case 0: {
                    c = (char) (c ^ 29);
                    break;
                }
                case 1: {
                    c = (char) (c ^ 83);
                    break;
                }
                case 2: {
                    c = (char) (c ^ 67);
                    break;
                }
                case 3: {
                    c = (char) (c ^ 68);
                    break;
                }
                default: {
                    c = (char) (c ^ 96);
                }
            }
            encrypted[i] = c;
            len = encrypted.length;
        }
        // Interning makes equal decoded strings share one String instance.
        return new String(encrypted).intern();
    }

    /**
     * The indexed table of resource keys and layout constraints, filled by the static block and
     * read throughout the dialog.
     */
    private static final String[] strings;
}
