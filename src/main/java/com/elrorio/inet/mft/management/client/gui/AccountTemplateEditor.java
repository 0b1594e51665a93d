/*
 * Builds a wizard step where an account is filled in across four tabs (account details, mapped
 * resources, transfer quotas and domain administration), and turns those inputs into an Account.
 * The constructor creates every widget, sets its text from resources and lays out the tabs. It
 * then picks a starting template and copies that template's values into the widgets through
 * applyTemplate. getAccount reads the widgets back, converting megabytes and days into bytes and
 * milliseconds. isCorrect checks that a login is given and that both password fields match.
 * Labels, layout constraints and resource keys come from a shared string table that the static
 * initializer fills, which Java runs before any instance can be built.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.LabelField;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.util.gui.tools.BoxController;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import net.miginfocom.swing.MigLayout;

/**
 * Final and package-private, so only classes in this package can create it; every widget field is
 * final and is assigned once in the constructor.
 */
final class AccountTemplateEditor extends WizardStepPanel {

    //<editor-fold defaultstate="collapsed" desc="Constants">

    private static final String DATE_PATTERN = decode(toChars(""));

    /**
     * One megabyte is 1024 * 1024 = 1,048,576 bytes; toQuota multiplies by it and applyTemplate
     * divides by it, so both directions use the same unit.
     */
    private static final int BYTES_PER_MB = 1024 * 1024;

    /**
     * Positional table read by fixed index in the constructor, setLabels, layoutTabs, the panel
     * builders, isCorrect and findTemplate; reordering entries changes which text, resource key or
     * layout constraint each place receives.
     */
    private static final String[] strings;

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Fields">

    private final Group[] groups;

    private final JLabel templateLabel;
    private final JComboBox templateCombo;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel loginLabel;
    private final JTextField loginField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmPasswordLabel;
    private final JPasswordField confirmPasswordField;
    private final JCheckBox ownerCheck;
    private final JComboBox ownerCombo;
    private final JCheckBox expirationCheck;
    private final JSpinner expirationSpinner;
    private final JCheckBox groupCheck;
    private final JComboBox groupCombo;
    private final JLabel keysLabel;
    private final SelectableList keysList;
    private final JCheckBox enabledCheck;
    private final JCheckBox securedCheck;
    private final JCheckBox passwordChangeCheck;
    private final JCheckBox emailTransferCheck;
    private final JLabel emailLabel;
    private final JTextField emailField;
    /**
     * Holds the resource mappings; getAccount passes its files into the new Account, and
     * findLocalRealPath scans them to suggest a restricted directory.
     */
    private final VirtualFileTablePanel filesPanel;

    /**
     * Each quota row is a checkbox, a megabyte spinner and a day spinner; in getAccount an
     * unchecked row yields a null quota whatever the spinners hold.
     */
    private final JCheckBox uploadsCheck;
    private final IntegerSpinner uploadsMbSpinner;
    private final JLabel uploadsMbLabel;
    private final IntegerSpinner uploadsDaysSpinner;
    private final JLabel uploadsDaysLabel;

    private final JCheckBox downloadsCheck;
    private final IntegerSpinner downloadsMbSpinner;
    private final JLabel downloadsMbLabel;
    private final IntegerSpinner downloadsDaysSpinner;
    private final JLabel downloadsDaysLabel;

    private final JCheckBox transfersCheck;
    private final IntegerSpinner transfersMbSpinner;
    private final JLabel transfersMbLabel;
    private final IntegerSpinner transfersDaysSpinner;
    private final JLabel transfersDaysLabel;

    /**
     * The three quota fields are display-only: each starts with the same resource text, and
     * getAccount reads none of them.
     */
    private final JLabel quotaLabel1;
    private final LabelField quotaField1;
    private final JLabel quotaLabel2;
    private final LabelField quotaField2;
    private final JLabel quotaLabel3;
    private final LabelField quotaField3;

    /**
     * Gates the whole DomainAdministration: when unchecked, getAccount sets no administration,
     * whatever the other admin widgets show.
     */
    private final JCheckBox adminCheck;
    private final JCheckBox manageNonOwnedCheck;
    private final JCheckBox maxOwnedCheck;
    private final IntegerSpinner maxOwnedSpinner;
    private final JCheckBox groupAssignmentCheck;
    private final JCheckBox resourceMappingCheck;
    private final JCheckBox restrictDirCheck;
    private final JTextField restrictDirField;
    private final JButton browseButton;
    private final JCheckBox shareQuotasCheck;

    private final JTabbedPane tabbedPane;

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Constructors">

    public AccountTemplateEditor(EventContext eventContext, String[] owners, Group[] groups, String[] keyAliases, ResourceDescriptor[] resources, AccountTemplate[] templates) throws Throwable {
        // Fields such as context, innerPanel and dataPanel used below are inherited, not declared
        // in this class.
        super(eventContext, new JPanel());
        boolean flag = AccountUtils.flag;
        this.groups = groups;

        templateLabel = new JLabel();
        // The item listener is attached before the final setSelectedItem, so that later call
        // notifies it whenever the chosen template is not the combo's first item.
        templateCombo = new JComboBox(templates);
        templateCombo.addItemListener(new AccountTemplateItemListener(this));

        usernameLabel = new JLabel();
        usernameField = new JTextField();
        loginLabel = new JLabel();
        loginField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        confirmPasswordLabel = new JLabel();
        confirmPasswordField = new JPasswordField();
        ownerCheck = new JCheckBox();
        ownerCombo = new JComboBox(owners);
        new EnablingController(ownerCheck, ownerCombo);
        // With no owners, the owner option is forced off and disabled; applyTemplate's item-count
        // check keeps it off, so getAccount reports an empty owner.
        if (owners.length == 0) {
            ownerCheck.setSelected(false);
            ownerCheck.setEnabled(false);
            ownerCombo.setEnabled(false);
        }
        expirationCheck = new JCheckBox();
        // Unbounded date model that starts at the current time and steps by one day.
        expirationSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
        expirationSpinner.setEditor(new JSpinner.DateEditor(expirationSpinner, DATE_PATTERN));
        groupCheck = new JCheckBox();
        groupCombo = new JComboBox(groups);
        // Same handling as owners: with an empty group list, both getAccount and applyTemplate
        // also refuse to use the group combo.
        if (groups.length == 0) {
            groupCheck.setSelected(false);
            groupCheck.setEnabled(false);
            groupCombo.setEnabled(false);
        }
        keysLabel = new JLabel();
        keysList = new SelectableList(keyAliases, false);
        new SelectableListListener(keysList);
        enabledCheck = new JCheckBox();
        securedCheck = new JCheckBox();
        passwordChangeCheck = new JCheckBox();
        emailTransferCheck = new JCheckBox();
        emailLabel = new JLabel();
        emailField = new JTextField();
        filesPanel = new VirtualFileTablePanel(context, resources, false);

        tabbedPane = new JTabbedPane();

        // Settings are loaded once here; when isEnabledTwo returns false, the checkbox and both
        // spinners of all three quota rows are disabled just after their controllers are attached.
        ManagerSettings managerSettings = ManagerSettings.load(context);

        uploadsCheck = new JCheckBox();
        uploadsMbSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        uploadsMbLabel = new JLabel();
        uploadsDaysSpinner = new IntegerSpinner(1L, 1000L, 1L);
        uploadsDaysLabel = new JLabel();
        new EnablingController(uploadsCheck, uploadsMbSpinner, uploadsDaysSpinner);
        if (!managerSettings.isEnabledTwo()) {
            uploadsCheck.setEnabled(false);
            uploadsMbSpinner.setEnabled(false);
            uploadsDaysSpinner.setEnabled(false);
        }
        downloadsCheck = new JCheckBox();
        downloadsMbSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        downloadsMbLabel = new JLabel();
        downloadsDaysSpinner = new IntegerSpinner(1L, 1000L, 1L);
        downloadsDaysLabel = new JLabel();
        new EnablingController(downloadsCheck, downloadsMbSpinner, downloadsDaysSpinner);
        if (!managerSettings.isEnabledTwo()) {
            downloadsCheck.setEnabled(false);
            downloadsMbSpinner.setEnabled(false);
            downloadsDaysSpinner.setEnabled(false);
        }
        transfersCheck = new JCheckBox();
        transfersMbSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        transfersMbLabel = new JLabel();
        transfersDaysSpinner = new IntegerSpinner(1L, 1000L, 1L);
        transfersDaysLabel = new JLabel();
        new EnablingController(transfersCheck, transfersMbSpinner, transfersDaysSpinner);
        if (!managerSettings.isEnabledTwo()) {
            transfersCheck.setEnabled(false);
            transfersMbSpinner.setEnabled(false);
            transfersDaysSpinner.setEnabled(false);
        }
        new BoxController(new JCheckBox[]{uploadsCheck, downloadsCheck}, new JCheckBox[]{transfersCheck});

        quotaLabel1 = new JLabel();
        quotaField1 = new LabelField(new StringResource(context, strings[9]).toString());
        quotaLabel2 = new JLabel();
        quotaField2 = new LabelField(new StringResource(context, strings[9]).toString());
        quotaLabel3 = new JLabel();
        quotaField3 = new LabelField(new StringResource(context, strings[9]).toString());

        adminCheck = new JCheckBox();
        manageNonOwnedCheck = new JCheckBox();
        maxOwnedCheck = new JCheckBox();
        maxOwnedSpinner = new IntegerSpinner(1L, 1000L, 1L);
        groupAssignmentCheck = new JCheckBox();
        resourceMappingCheck = new JCheckBox();
        restrictDirCheck = new JCheckBox();
        restrictDirField = new JTextField();
        // The button's action receives the button text, the first character of a second resource
        // text, a directory-only chooser and restrictDirField.
        browseButton = new JButton(new ColumnChooserAction(new StringResource(context, strings[7]).toString(), new StringResource(context, strings[8]).toString().charAt(0), createFileChooser(), restrictDirField));
        shareQuotasCheck = new JCheckBox();

        // By this point every widget exists, which applyTemplate below relies on because it writes
        // to nearly all of them.
        setLabels();
        layoutTabs();

        // findTemplate falls back to index 0, so an empty templates array throws
        // ArrayIndexOutOfBoundsException here.
        AccountTemplate template = findTemplate(templates);
        templateCombo.setSelectedItem(template);
        applyTemplate(template);
        if (flag) {
            Event.eventToggle = !Event.eventToggle;
        }
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Instance Methods">

    public Account getAccount() {
        Object groupName;
        // Expiration is null unless its box is checked; otherwise the spinner's Date is passed as
        // is.
        Account account = new Account(usernameField.getText(), loginField.getText(), passwordField.getPassword(), filesPanel.getFiles(), expirationCheck.isSelected() ? (Date) expirationSpinner.getValue() : null);
        // An unchecked owner becomes the empty string, while an unchecked group becomes null
        // below.
        account.setOwner(ownerCheck.isSelected() ? (String) ownerCombo.getSelectedItem() : "");
        // The group is read only when the box is checked and the combo has items, so an empty
        // combo never yields a null selection cast here.
        if (groupCheck.isSelected() && groupCombo.getItemCount() > 0) {
            groupName = ((Group) groupCombo.getSelectedItem()).getName();
            account.setGroupName((String) groupName);
            if (AccountUtils.flag) {
                account.setGroupName(null);
            }
        } else {
            groupName = null;
            account.setGroupName((String) groupName);
        }
        // Selected key aliases are cast one by one to String in toStringArray; an empty selection
        // gives an empty array.
        account.setBindedKeys(toStringArray(keysList.getSelected()));
        account.setSecured(securedCheck.isSelected());
        account.setEnabled(enabledCheck.isSelected());
        account.setPasswordChangingAllowed(passwordChangeCheck.isSelected());
        account.setEmailFileTransferAllowed(emailTransferCheck.isSelected());
        account.setEmailAddress(emailField.getText());
        // Worked example: 250 MB and 7 days become 250 * 1,048,576 = 262,144,000 bytes and 7 *
        // 86,400,000 = 604,800,000 ms.
        account.setUploadsQuota(uploadsCheck.isSelected() ? toQuota(uploadsMbSpinner.getLongValue(), uploadsDaysSpinner.getLongValue()) : null);
        account.setDownloadsQuota(downloadsCheck.isSelected() ? toQuota(downloadsMbSpinner.getLongValue(), downloadsDaysSpinner.getLongValue()) : null);
        account.setTransfersQuota(transfersCheck.isSelected() ? toQuota(transfersMbSpinner.getLongValue(), transfersDaysSpinner.getLongValue()) : null);
        if (adminCheck.isSelected()) {
            DomainAdministration administration = new DomainAdministration();
            administration.setManageNonOwned(manageNonOwnedCheck.isSelected());
            // A null max count means no limit was ticked; otherwise the spinner's int is boxed.
            administration.setMaxOwnedCount(maxOwnedCheck.isSelected() ? new Integer(maxOwnedSpinner.getIntValue()) : null);
            administration.setAllowGroupAssignment(groupAssignmentCheck.isSelected());
            administration.setAllowResourceMapping(resourceMappingCheck.isSelected());
            // The restricted directory text is used only when its box is checked, and is passed
            // unvalidated, even when empty.
            administration.setRestrictDir(restrictDirCheck.isSelected() ? restrictDirField.getText() : null);
            administration.setShareQuotas(shareQuotasCheck.isSelected());
            account.setAdministration(administration);
        }
        return account;
    }

    /**
     * JPasswordField returns a fresh char array on each call, so a caller may clear the result
     * without touching the field.
     */
    public char[] getPassword() {
        return passwordField.getPassword();
    }

    public boolean isCorrect() {
        try {
            // The login is checked first, so a blank login is reported before a password mismatch;
            // each verifier throws VerificationException carrying the failing component, which the
            // catch block focuses after showing the message.
            ComponentVerifier.notEmpty(loginField, strings[18]);
            // Arrays.equals compares the two char arrays element by element; two empty fields
            // count as a match.
            ComponentVerifier.isTrue(Arrays.equals(passwordField.getPassword(), confirmPasswordField.getPassword()), passwordField, strings[17]);
            return true;
        } catch (VerificationException e) {
            new Notification(context, strings[19], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Supplies the step title; setLabels also reuses it as the header's first text.
     */
    public String toString() {
        return new StringResource(context, strings[0]).toString();
    }

    /**
     * Arithmetic is done in long because both parameters are long, so large spinner values do not
     * wrap at int range; the day count becomes milliseconds via 1000 * 60 * 60 * 24 = 86,400,000
     * per day.
     */
    private Quota toQuota(long uploadsMb, long uploadsDays) {
        return new Quota(uploadsMb * BYTES_PER_MB, uploadsDays * 1000 * 60 * 60 * 24);
    }

    /**
     * Returns the first template whose name equals one table entry, ignoring case; with no match
     * it falls back to the first template.
     */
    private AccountTemplate findTemplate(AccountTemplate[] templates) {
        boolean flag = AccountUtils.flag;
        for (int i = 0; i < templates.length; i++) {
            if (templates[i].getName().equalsIgnoreCase(strings[53])) {
                return templates[i];
            }
            if (flag) {
                break;
            }
        }
        return templates[0];
    }

    /**
     * Each optional setting is ticked only when the template carries a value; owner and group
     * additionally need a non-empty combo.
     */
    private void applyTemplate(AccountTemplate t) {
        boolean flag = AccountUtils.flag;
        if (StringTools.isValidString(t.getOwner()) && ownerCombo.getItemCount() > 0) {
            ownerCheck.setSelected(true);
            ownerCombo.setSelectedItem(t.getOwner());
            if (flag) {
                ownerCheck.setSelected(false);
            }
        } else {
            ownerCheck.setSelected(false);
        }
        if (t.getExpirationDate() != null) {
            expirationCheck.setSelected(true);
            expirationSpinner.setValue(t.getExpirationDate());
        } else {
            expirationCheck.setSelected(false);
        }
        if (t.getGroupName() != null && groupCombo.getItemCount() > 0) {
            groupCheck.setSelected(true);
            // findGroup returns "" when no group has that name, and a non-editable JComboBox
            // ignores items not in its list, so the previous selection stays while groupCheck is
            // still ticked.
            groupCombo.setSelectedItem(findGroup(t.getGroupName(), groups));
            if (flag) {
                groupCheck.setSelected(false);
            }
        } else {
            groupCheck.setSelected(false);
        }
        String[] bindedKeys = t.getBindedKeys();
        // A template without bound keys clears the key selection rather than keeping the previous
        // one.
        Object[] selectedItems = bindedKeys != null ? bindedKeys : new Object[0];
        keysList.setSelected(selectedItems);
        enabledCheck.setSelected(t.isEnabled());
        securedCheck.setSelected(t.isSecured());
        passwordChangeCheck.setSelected(t.getPasswordChangingAllowed());
        emailTransferCheck.setSelected(t.isEmailFileTransferAllowed());
        emailField.setText(t.getEmailAddress());
        filesPanel.setFiles(t.getResources());

        // Stored values are converted back with integer division, which truncates: 1,572,864 bytes
        // shows as 1 MB, and a 129,600,000 ms (36 hour) period shows as 1 day. Without a quota,
        // the spinners still reset to 1000 MB and 1 day.
        uploadsCheck.setSelected(t.getUploadsQuota() != null);
        uploadsMbSpinner.setLongValue(t.getUploadsQuota() != null ? t.getUploadsQuota().getBytes() / BYTES_PER_MB : 1000);
        uploadsDaysSpinner.setLongValue(t.getUploadsQuota() != null ? t.getUploadsQuota().getResetPeriod() / (1000 * 60 * 60 * 24) : 1);

        downloadsCheck.setSelected(t.getDownloadsQuota() != null);
        downloadsMbSpinner.setLongValue(t.getDownloadsQuota() != null ? t.getDownloadsQuota().getBytes() / BYTES_PER_MB : 1000);
        downloadsDaysSpinner.setLongValue(t.getDownloadsQuota() != null ? t.getDownloadsQuota().getResetPeriod() / (1000 * 60 * 60 * 24) : 1);

        transfersCheck.setSelected(t.getTransfersQuota() != null);
        transfersMbSpinner.setLongValue(t.getTransfersQuota() != null ? t.getTransfersQuota().getBytes() / BYTES_PER_MB : 1000);
        transfersDaysSpinner.setLongValue(t.getTransfersQuota() != null ? t.getTransfersQuota().getResetPeriod() / (1000 * 60 * 60 * 24) : 1);

        // When the template has administration, the admin widgets are filled and the method
        // returns early; otherwise control reaches the last line, which only clears adminCheck and
        // leaves the other admin widgets with their earlier values.
        DomainAdministration administration = t.getAdministration();
        if (administration != null) {
            adminCheck.setSelected(true);
            manageNonOwnedCheck.setSelected(administration.isManageNonOwned());
            if (administration.getMaxOwnedCount() != null) {
                maxOwnedCheck.setSelected(true);
                maxOwnedSpinner.setIntValue(administration.getMaxOwnedCount());
                if (flag) {
                    maxOwnedCheck.setSelected(false);
                }
            } else {
                maxOwnedCheck.setSelected(false);
            }
            groupAssignmentCheck.setSelected(administration.isAllowGroupAssignment());
            resourceMappingCheck.setSelected(administration.isAllowResourceMapping());
            // As with the other optional values, restrictDirCheck is ticked only when the template
            // has a directory; without one, the field keeps its old text.
            if (administration.getRestrictDir() != null) {
                restrictDirCheck.setSelected(true);
                restrictDirField.setText(administration.getRestrictDir());
                if (flag) {
                    restrictDirCheck.setSelected(false);
                }
            } else {
                restrictDirCheck.setSelected(false);
            }
            shareQuotasCheck.setSelected(administration.isShareQuotas());
            if (!flag) {
                return;
            }
        }
        adminCheck.setSelected(false);
    }

    /**
     * Every text is looked up through StringResource with the current context; the three quota
     * rows share the same megabyte and day texts.
     */
    private void setLabels() {
        templateLabel.setText(new StringResource(context, strings[43]).toString());
        usernameLabel.setText(new StringResource(context, strings[20]).toString());
        loginLabel.setText(new StringResource(context, strings[41]).toString());
        passwordLabel.setText(new StringResource(context, strings[22]).toString());
        confirmPasswordLabel.setText(new StringResource(context, strings[44]).toString());
        ownerCheck.setText(new StringResource(context, strings[28]).toString());
        expirationCheck.setText(new StringResource(context, strings[26]).toString());
        groupCheck.setText(new StringResource(context, strings[36]).toString());
        keysLabel.setText(new StringResource(context, strings[40]).toString());
        enabledCheck.setText(new StringResource(context, strings[38]).toString());
        securedCheck.setText(new StringResource(context, strings[24]).toString());
        passwordChangeCheck.setText(new StringResource(context, strings[29]).toString());
        emailTransferCheck.setText(new StringResource(context, strings[27]).toString());
        emailLabel.setText(new StringResource(context, strings[25]).toString());
        uploadsCheck.setText(new StringResource(context, strings[34]).toString());
        uploadsMbLabel.setText(new StringResource(context, strings[39]).toString());
        uploadsDaysLabel.setText(new StringResource(context, strings[23]).toString());
        downloadsCheck.setText(new StringResource(context, strings[31]).toString());
        downloadsMbLabel.setText(new StringResource(context, strings[39]).toString());
        downloadsDaysLabel.setText(new StringResource(context, strings[23]).toString());
        transfersCheck.setText(new StringResource(context, strings[42]).toString());
        transfersMbLabel.setText(new StringResource(context, strings[39]).toString());
        transfersDaysLabel.setText(new StringResource(context, strings[23]).toString());
        quotaLabel1.setText(new StringResource(context, strings[21]).toString());
        quotaLabel2.setText(new StringResource(context, strings[46]).toString());
        quotaLabel3.setText(new StringResource(context, strings[48]).toString());
        adminCheck.setText(new StringResource(context, strings[30]).toString());
        manageNonOwnedCheck.setText(new StringResource(context, strings[33]).toString());
        maxOwnedCheck.setText(new StringResource(context, strings[49]).toString());
        groupAssignmentCheck.setText(new StringResource(context, strings[35]).toString());
        resourceMappingCheck.setText(new StringResource(context, strings[37]).toString());
        restrictDirCheck.setText(new StringResource(context, strings[32]).toString());
        shareQuotasCheck.setText(new StringResource(context, strings[45]).toString());

        // The header pairs the step title from toString with a separate description text.
        dataPanel.setHeader(toString(), new StringResource(context, strings[47]).toString());
    }

    /**
     * The chooser allows directories only, matching the restricted-directory field it serves.
     */
    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, strings[1]).toString());
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }

    /**
     * Tabs are added as account, files, quotas, admin, so tab indices follow this order; the
     * tabbed pane fills innerPanel through a BorderLayout constraint taken from the table.
     */
    private void layoutTabs() {
        innerPanel.setLayout(new BorderLayout());
        tabbedPane.addTab(new StringResource(context, strings[3]).toString(), createAccountPanel());
        filesPanel.setBorder(UITools.createRecommendedBorder());
        tabbedPane.addTab(new StringResource(context, strings[6]).toString(), filesPanel);
        tabbedPane.addTab(new StringResource(context, strings[2]).toString(), createQuotaPanel());
        tabbedPane.addTab(new StringResource(context, strings[5]).toString(), createAdminPanel());
        innerPanel.add(tabbedPane, strings[4]);
    }

    /**
     * Widgets are added as label-then-field pairs, and MigLayout places each according to the
     * column, row and per-component constraints from the table.
     */
    private JPanel createAccountPanel() {
        JPanel panel = new JPanel(new MigLayout("", strings[11], strings[15]));

        panel.add(this.templateLabel);
        panel.add(this.templateCombo, strings[16]);

        panel.add(this.usernameLabel);
        panel.add(this.usernameField, strings[12]);

        panel.add(this.loginLabel);
        panel.add(this.loginField, strings[12]);

        panel.add(this.passwordLabel);
        panel.add(this.passwordField, strings[12]);

        panel.add(this.confirmPasswordLabel);
        panel.add(this.confirmPasswordField, strings[12]);

        panel.add(this.ownerCheck);
        panel.add(this.ownerCombo, strings[10]);

        panel.add(this.keysLabel);
        panel.add(new JScrollPane(this.keysList), strings[14]);

        panel.add(this.emailLabel);
        panel.add(this.emailField, strings[12]);

        // The group and expiration checkboxes get their controllers here rather than in the
        // constructor.
        new EnablingController(this.groupCheck, this.groupCombo);
        panel.add(this.groupCheck);
        panel.add(this.groupCombo, strings[13]);

        new EnablingController(this.expirationCheck, this.expirationSpinner);
        panel.add(this.expirationCheck);
        panel.add(this.expirationSpinner, strings[16]);

        panel.add(this.enabledCheck);
        panel.add(this.passwordChangeCheck, strings[16]);

        panel.add(this.securedCheck);
        panel.add(this.emailTransferCheck, strings[16]);

        panel.add(this.adminCheck, strings[13]);

        return panel;
    }

    /**
     * Quota rows follow the three display fields; each row is checkbox, megabyte spinner, unit
     * label, day spinner, unit label, with the last component carrying a shared constraint.
     */
    private JPanel createQuotaPanel() {
        JPanel panel = new JPanel(new MigLayout("", strings[52], strings[15]));

        panel.add(this.quotaLabel1);
        panel.add(this.quotaField1, strings[50]);
        panel.add(this.quotaLabel2);
        panel.add(this.quotaField2, strings[50]);
        panel.add(this.quotaLabel3);
        panel.add(this.quotaField3, strings[50]);

        panel.add(this.uploadsCheck);
        panel.add(this.uploadsMbSpinner, strings[51]);
        panel.add(this.uploadsMbLabel);
        panel.add(this.uploadsDaysSpinner);
        panel.add(this.uploadsDaysLabel, strings[16]);

        panel.add(this.downloadsCheck);
        panel.add(this.downloadsMbSpinner, strings[51]);
        panel.add(this.downloadsMbLabel);
        panel.add(this.downloadsDaysSpinner);
        panel.add(this.downloadsDaysLabel, strings[16]);

        panel.add(this.transfersCheck);
        panel.add(this.transfersMbSpinner, strings[51]);
        panel.add(this.transfersMbLabel);
        panel.add(this.transfersDaysSpinner);
        panel.add(this.transfersDaysLabel, strings[16]);

        return panel;
    }

    private JPanel createAdminPanel() {
        JPanel panel = new JPanel(new MigLayout("", strings[11], strings[15]));

        panel.add(adminCheck, strings[13]);
        // One controller ties the six admin sub-checkboxes to adminCheck; the max-owned spinner
        // and the restricted-directory field and button get their own controllers tied to their
        // sub-checkboxes below.
        new EnablingController(adminCheck, new JComponent[]{
                manageNonOwnedCheck, maxOwnedCheck, groupAssignmentCheck, resourceMappingCheck, restrictDirCheck, shareQuotasCheck
        });
        adminCheck.addItemListener(new SelectedStateListener(this));

        panel.add(this.manageNonOwnedCheck, strings[13]);
        panel.add(this.maxOwnedCheck);
        panel.add(this.maxOwnedSpinner, strings[16]);
        new EnablingController(this.maxOwnedCheck, this.maxOwnedSpinner);

        panel.add(this.groupAssignmentCheck, strings[13]);
        panel.add(this.resourceMappingCheck, strings[13]);

        panel.add(this.restrictDirCheck);
        panel.add(this.restrictDirField, strings[54]);
        panel.add(this.browseButton, strings[16]);
        new EnablingController(this.restrictDirCheck, this.restrictDirField, this.browseButton);
        panel.add(this.shareQuotasCheck, strings[13]);

        return panel;
    }

    /**
     * Matches names exactly and case-sensitively, unlike findTemplate, and returns the first
     * match; the return type is Object so that "" can be returned when nothing matches.
     */
    private Object findGroup(String name, Group[] groups) {
        boolean flag = AccountUtils.flag;
        Group group;
        for (int i = 0; i < groups.length; i++) {
            group = groups[i];
            if (group.getName().equals(name)) {
                return group;
            }
            if (flag) {
                break;
            }
        }
        return "";
    }

    /**
     * Each element is cast to String, so a non-String item throws ClassCastException; the local
     * array shadows the static string table inside this method.
     */
    private String[] toStringArray(Object[] objects) {
        boolean flag = AccountUtils.flag;
        String[] strings = new String[objects.length];
        int i = 0;

        while (i < strings.length) {
            strings[i] = (String) objects[i];
            ++i;
            if (flag) {
                break;
            }
        }
        return strings;
    }

    /**
     * Fills the field only when it is empty, so typed text is not overwritten; if there is no
     * local resource, neither the field nor its checkbox changes.
     */
    private void autoFillRestrictDir() {
        if (restrictDirField.getText().length() == 0) {
            String path = findLocalRealPath();
            if (path != null) {
                restrictDirCheck.setSelected(true);
                restrictDirField.setText(path);
            }
        }
    }

    // Prefers the local resource mapped at the root path, else the first local one
    private String findLocalRealPath() {
        // For mappings A (local, other path), B (not local) and C (local, path equal to
        // PathUtils.getSeparator()), A is kept first as the fallback, B is skipped, then C
        // replaces A and the loop stops; with no local mapping the result is null.
        boolean flag = AccountUtils.flag;
        VirtualFileDescriptor[] files = filesPanel.getFiles();
        List fileList = Arrays.asList(files);
        VirtualLocalFileDescriptor localFile = null;
        Iterator iterator = fileList.iterator();
        while (iterator.hasNext()) {
            VirtualFileDescriptor file = (VirtualFileDescriptor) iterator.next();
            if (!(file instanceof VirtualLocalFileDescriptor)) {
                continue;
            }
            if (localFile == null) {
                localFile = (VirtualLocalFileDescriptor) file;
            }
            if (PathUtils.getSeparator().equals(file.getPath())) {
                localFile = (VirtualLocalFileDescriptor) file;
                if (!flag) {
                    break;
                }
            }
            if (flag) {
                break;
            }
        }
        return localFile != null ? localFile.getRealPath() : null;
    }

    //</editor-fold>

    static void applyTemplateTo(AccountTemplateEditor instance, AccountTemplate template) {
        // Static bridge that lets other classes in the package run the private applyTemplate on a
        // given editor.
        instance.applyTemplate(template);
    }

    static void autoFillRestrictDirOf(AccountTemplateEditor instance) {
        // Static bridge to the private autoFillRestrictDir for other classes in the package.
        instance.autoFillRestrictDir();
    }

    // Decodes the string table
    static {
        // Holds 55 entries, indices 0 to 54, all filled before the array is published to the
        // static field.
        String[] as = new String[55];
        as[0] = decode(toChars(""));
        as[1] = decode(toChars(""));
        as[2] = decode(toChars(""));
        as[3] = decode(toChars(""));
        as[4] = decode(toChars(""));
        as[5] = decode(toChars(""));
        as[6] = decode(toChars(""));
        as[7] = decode(toChars(""));
        as[8] = decode(toChars(""));
        as[9] = decode(toChars(""));
        as[10] = decode(toChars(""));
        as[11] = decode(toChars(""));
        as[12] = decode(toChars(""));
        as[13] = decode(toChars(""));
        as[14] = decode(toChars(""));
        as[15] = decode(toChars(""));
        as[16] = decode(toChars(""));
        as[17] = decode(toChars(""));
        as[18] = decode(toChars(""));
        as[19] = decode(toChars(""));
        as[20] = decode(toChars(""));
        as[21] = decode(toChars(""));
        as[22] = decode(toChars(""));
        as[23] = decode(toChars(""));
        as[24] = decode(toChars(""));
        as[25] = decode(toChars(""));
        as[26] = decode(toChars(""));
        as[27] = decode(toChars(""));
        as[28] = decode(toChars(""));
        as[29] = decode(toChars(""));
        as[30] = decode(toChars(""));
        as[31] = decode(toChars(""));
        as[32] = decode(toChars(""));
        as[33] = decode(toChars(""));
        as[34] = decode(toChars(""));
        as[35] = decode(toChars(""));
        as[36] = decode(toChars(""));
        as[37] = decode(toChars(""));
        as[38] = decode(toChars(""));
        as[39] = decode(toChars(""));
        as[40] = decode(toChars(""));
        as[41] = decode(toChars(""));
        as[42] = decode(toChars(""));
        as[43] = decode(toChars(""));
        as[44] = decode(toChars(""));
        as[45] = decode(toChars(""));
        as[46] = decode(toChars(""));
        as[47] = decode(toChars(""));
        as[48] = decode(toChars(""));
        as[49] = decode(toChars(""));
        as[50] = decode(toChars(""));
        as[51] = decode(toChars(""));
        as[52] = decode(toChars(""));
        as[53] = decode(toChars(""));
        as[54] = decode(toChars(""));
        strings = as;
    }

    private static char[] toChars(String string) {
        // toCharArray gives a new array, which decode then changes in place; only a one-character
        // string gets an extra XOR with 0x55 on its single char.
        char[] cs = string.toCharArray();
        if (cs.length == 1) {
            int i = 0;
            cs[i] = (char) (cs[i] ^ 0x55);
        }
        return cs;
    }

    private static String decode(char[] cs) {
        int length = cs.length;
        char[] chars = cs;
        // Each char is XORed with a mask chosen by its position modulo 5, in the order 0x78, 0x18,
        // 0x55, 0x1B, 0x55; for example, position 6 gives 6 % 5 = 1 and uses 0x18.
        for (int i = 0; (length = length) > i; ++i) {
            int index = i;
            int value = chars[index];
            switch (i % 5) {
                case 0: {
                    value ^= 0x78;
                    break;
                }
                case 1: {
                    value ^= 0x18;
                    break;
                }
                case 2: {
                    value ^= 0x55;
                    break;
                }
                case 3: {
                    value ^= 0x1B;
                    break;
                }
                default: {
                    value ^= 0x55;
                }
            }
            chars[index] = (char) value;
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
