/*
 * Builds one wizard step for creating or editing an account template, with four tabs: general
 * settings, resources, transfer quotas and domain administration. The constructors create every
 * widget, apply texts, lay out the tabs and then load a template through setTemplate.
 * buildTemplate reads the widgets back into a new AccountTemplate, and isCorrect validates the
 * input first. Quota sizes are shown in megabytes and periods in days, while the Quota objects
 * hold bytes and milliseconds. The shared strings table, filled once in the static initializer,
 * supplies every label, message and MigLayout constraint by index.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.StringTools;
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

/**
 * Panel that contains components to edit account template
 */
final class AccountTemplateDialogPanel extends WizardStepPanel {

	/**
	 * Divisor that setTemplate uses to turn the byte counts in Quota objects into the megabyte
	 * values shown in the size spinners.
	 */
	private static final int BYTES_PER_MEGABYTE = 1024 * 1024;

	/**
	 * Kept so that setTemplate can map a template's group name back to the matching Group entry in
	 * groupComboBox.
	 */
	private final Group[] groups;

	private final JLabel nameLabel;
	private final JTextField nameField;
	private final JCheckBox ownerCheckBox;
	private final JComboBox ownerComboBox;
	private final JCheckBox expirationCheckBox;
	private final JSpinner expirationSpinner;
	private final JCheckBox groupCheckBox;
	private final JComboBox groupComboBox;
	private final JLabel bindedKeysLabel;
	private final SelectableList bindedKeysList;
	private final JCheckBox enabledCheckBox;
	private final JCheckBox securedCheckBox;
	private final JCheckBox passwordChangingCheckBox;
	private final JCheckBox emailFileTransferCheckBox;
	private final JLabel emailLabel;
	private final JTextField emailField;
	private final VirtualFileTablePanel resourcesPanel;

	private final JCheckBox uploadsCheckBox;
	private final IntegerSpinner uploadsSize;
	private final JLabel uploadsSizeLabel;
	private final IntegerSpinner uploadsPeriod;
	private final JLabel uploadsPeriodLabel;
	private final JCheckBox downloadsCheckBox;
	private final IntegerSpinner downloadsSize;
	private final JLabel downloadsSizeLabel;
	private final IntegerSpinner downloadsPeriod;
	private final JLabel downloadsPeriodLabel;
	private final JCheckBox transfersCheckBox;
	private final IntegerSpinner transfersSize;
	private final JLabel transfersSizeLabel;
	private final IntegerSpinner transfersPeriod;
	private final JLabel transfersPeriodLabel;

	private final JLabel adminLabel1;
	private final LabelField adminField1;
	private final JLabel adminLabel2;
	private final LabelField adminField2;
	private final JLabel adminLabel3;
	private final LabelField adminField3;
	private final JCheckBox administrationCheckBox;
	private final JCheckBox manageNonOwnedCheckBox;
	private final JCheckBox maxOwnedCheckBox;
	private final IntegerSpinner maxOwnedSpinner;
	private final JCheckBox allowGroupAssignmentCheckBox;
	private final JCheckBox allowResourceMappingCheckBox;
	private final JCheckBox restrictDirCheckBox;
	private final JCheckBox shareQuotasCheckBox;
	private final JTextField restrictDirField;
	private final JButton browseButton;

	private final JTabbedPane tabbedPane;

	/**
	 * Builds the panel for a new template. keys fills the owner choices, groups fills the group
	 * choices, availableKeys fills the bound-key list and resources fills the resources tab. Every
	 * final field must be assigned here before applyTexts and layoutTabs use it.
	 */
	public AccountTemplateDialogPanel(EventContext context, String[] keys, Group[] groups, String[] availableKeys, ResourceDescriptor[] resources) throws Throwable {
		super(context, new JPanel());
		this.groups = groups;

		nameLabel = new JLabel();
		nameField = new JTextField();
		ownerCheckBox = new JCheckBox();
		ownerComboBox = new JComboBox(keys);
		new EnablingController(ownerCheckBox, ownerComboBox);
		// With no owner keys there is nothing to choose, so the owner row is unchecked and
		// disabled after the controller is attached.
		if (keys.length == 0) {
			ownerCheckBox.setSelected(false);
			ownerCheckBox.setEnabled(false);
			ownerComboBox.setEnabled(false);
		}
		expirationCheckBox = new JCheckBox();
		// The date model starts at the current time, has no lower or upper bound, and steps by one
		// calendar day.
		SpinnerDateModel expirationSpinnerModel = new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR);
		expirationSpinner = new JSpinner(expirationSpinnerModel);
		expirationSpinner.setEditor(new JSpinner.DateEditor(expirationSpinner, dateFormat));

		groupCheckBox = new JCheckBox();
		groupComboBox = new JComboBox(groups);
		if (groups.length == 0) {
			groupCheckBox.setSelected(false);
			groupCheckBox.setEnabled(false);
			groupComboBox.setEnabled(false);
		}
		bindedKeysLabel = new JLabel();
		bindedKeysList = new SelectableList(availableKeys, false);
		new SelectableListListener(bindedKeysList);
		enabledCheckBox = new JCheckBox();
		securedCheckBox = new JCheckBox();
		passwordChangingCheckBox = new JCheckBox();
		emailFileTransferCheckBox = new JCheckBox();
		emailLabel = new JLabel();
		emailField = new JTextField();

		resourcesPanel = new VirtualFileTablePanel(this.context, resources, true);

		tabbedPane = new JTabbedPane();

		// The loaded settings decide below, through isEnabledTwo, whether the three quota rows can
		// be edited at all.
		ManagerSettings settings = ManagerSettings.load(this.context);

		uploadsCheckBox = new JCheckBox();
		uploadsSize = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
		uploadsSizeLabel = new JLabel();
		uploadsPeriod = new IntegerSpinner(1L, 1000L, 1L);
		uploadsPeriodLabel = new JLabel();
		new EnablingController(uploadsCheckBox, uploadsSize, uploadsPeriod);
		// When isEnabledTwo returns false, the upload row is switched off. The download and
		// transfer rows below follow the same rule.
		if (!settings.isEnabledTwo()) {
			uploadsCheckBox.setEnabled(false);
			uploadsSize.setEnabled(false);
			uploadsPeriod.setEnabled(false);
		}
		downloadsCheckBox = new JCheckBox();
		downloadsSize = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
		downloadsSizeLabel = new JLabel();
		downloadsPeriod = new IntegerSpinner(1L, 1000L, 1L);
		downloadsPeriodLabel = new JLabel();
		new EnablingController(downloadsCheckBox, downloadsSize, downloadsPeriod);
		if (!settings.isEnabledTwo()) {
			downloadsCheckBox.setEnabled(false);
			downloadsSize.setEnabled(false);
			downloadsPeriod.setEnabled(false);
		}
		transfersCheckBox = new JCheckBox();
		transfersSize = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
		transfersSizeLabel = new JLabel();
		transfersPeriod = new IntegerSpinner(1L, 1000L, 1L);
		transfersPeriodLabel = new JLabel();
		new EnablingController(transfersCheckBox, transfersSize, transfersPeriod);
		if (!settings.isEnabledTwo()) {
			transfersCheckBox.setEnabled(false);
			transfersSize.setEnabled(false);
			transfersPeriod.setEnabled(false);
		}
		// Groups the upload and download check boxes against the transfers check box, using the
		// library's BoxController.
		new BoxController(new JCheckBox[]{uploadsCheckBox, downloadsCheckBox}, new JCheckBox[]{transfersCheckBox});

		adminLabel1 = new JLabel();
		// All three read-only fields on the quota tab start with the same text, strings[44].
		adminField1 = new LabelField(new StringResource(this.context, strings[44]).toString());
		adminLabel2 = new JLabel();
		adminField2 = new LabelField(new StringResource(this.context, strings[44]).toString());
		adminLabel3 = new JLabel();
		adminField3 = new LabelField(new StringResource(this.context, strings[44]).toString());

		administrationCheckBox = new JCheckBox();
		manageNonOwnedCheckBox = new JCheckBox();
		maxOwnedCheckBox = new JCheckBox();
		maxOwnedSpinner = new IntegerSpinner(1L, 1000L, 1L);
		allowGroupAssignmentCheckBox = new JCheckBox();
		allowResourceMappingCheckBox = new JCheckBox();
		restrictDirCheckBox = new JCheckBox();
		restrictDirField = new JTextField();
		// The browse button's action takes a label, a mnemonic (the first character of
		// strings[43]) and a directories-only chooser. The target is restrictDirField, so a chosen
		// folder can end up in that field.
		browseButton = new JButton(new ColumnChooserAction(new StringResource(this.context, strings[45]).toString(), new StringResource(this.context, strings[43]).toString().charAt(0), createDirectoryChooser(), restrictDirField));
		shareQuotasCheckBox = new JCheckBox();

		applyTexts();
		layoutTabs();

		// Loads the default template so that every widget starts in a known state. The name is
		// blanked afterwards so that no default name carries over into a new template.
		setTemplate(AccountTemplateServiceDescriptor.DEFAULT_TEMPLATE);

		nameField.setText("");
	}

	/**
	 * Edit mode: builds the panel with defaults, then loads acc over them. The name is made
	 * read-only because it identifies the existing template.
	 */
	public AccountTemplateDialogPanel(EventContext context, String[] keys, Group[] groups, String[] bindedKeysList, ResourceDescriptor[] resources, AccountTemplate acc) throws Throwable {
		this(context, keys, groups, bindedKeysList, resources);
		setTemplate(acc);
		nameField.setEditable(false);
	}

	/**
	 * Turns the current widget state into a new AccountTemplate. Unchecked optional parts become
	 * null, except the owner, which becomes an empty string. Call isCorrect first, because nothing
	 * here checks the name or the resources.
	 */
	public AccountTemplate buildTemplate() {
		AccountTemplate t = new AccountTemplate(nameField.getText(), resourcesPanel.getFiles());
		t.setExpirationDate(expirationCheckBox.isSelected() ? (Date)expirationSpinner.getValue() : null);
		t.setOwner(ownerCheckBox.isSelected() ? (String)ownerComboBox.getSelectedItem() : "");

		// The item count check keeps getSelectedItem from returning null on an empty combo box.
		// That null would otherwise fail on the Group cast and the getName call.
		if ((groupCheckBox.isSelected()) && (groupComboBox.getItemCount() > 0)) {
			t.setGroupName(((Group)groupComboBox.getSelectedItem()).getName());
			// When AccountUtils.flag is set, the group name just stored is cleared again.
			if (AccountUtils.flag) {
				t.setGroupName(null);
			}
		} else {
			t.setGroupName(null);
		}
		// Each selected bound key is cast to String. The list was built from the String array
		// passed in as availableKeys.
		t.setBindedKeys(toStringArray(bindedKeysList.getSelected()));
		t.setSecured(securedCheckBox.isSelected());
		t.setEnabled(enabledCheckBox.isSelected());
		t.setPasswordChangingAllowed(passwordChangingCheckBox.isSelected());
		t.setEmailFileTransferAllowed(emailFileTransferCheckBox.isSelected());
		t.setEmailAddress(emailField.getText());
		// Spinner values are in MB and days. createQuota scales them, and an unchecked row gives
		// no quota at all.
		t.setUploadsQuota(uploadsCheckBox.isSelected() ? createQuota(uploadsSize.getLongValue(), uploadsPeriod.getLongValue()) : null);
		t.setDownloadsQuota(downloadsCheckBox.isSelected() ? createQuota(downloadsSize.getLongValue(), downloadsPeriod.getLongValue()) : null);
		t.setTransfersQuota(transfersCheckBox.isSelected() ? createQuota(transfersSize.getLongValue(), transfersPeriod.getLongValue()) : null);
		if (administrationCheckBox.isSelected()) {
			DomainAdministration administration = new DomainAdministration();
			administration.setManageNonOwned(manageNonOwnedCheckBox.isSelected());
			// The count is boxed here and stays null when its check box is off. setTemplate reads
			// a null count back as an unchecked box.
			administration.setMaxOwnedCount(maxOwnedCheckBox.isSelected() ? new Integer(maxOwnedSpinner.getIntValue()) : null);
			administration.setAllowGroupAssignment(allowGroupAssignmentCheckBox.isSelected());
			administration.setAllowResourceMapping(allowResourceMappingCheckBox.isSelected());
			// The folder text is stored only when its check box is on. Otherwise the field's text
			// is dropped, even when it is not empty.
			administration.setRestrictDir(restrictDirCheckBox.isSelected() ? restrictDirField.getText() : null);
			administration.setShareQuotas(shareQuotasCheckBox.isSelected());
			t.setAdministration(administration);
			if (AccountUtils.flag) {
				t.setAdministration(null);
			}
		} else {
			t.setAdministration(null);
		}
		return t;
	}

	/**
	 * Copies a template into the widgets, and is the inverse of buildTemplate. An optional value
	 * that is present checks its box, and one that is absent clears it. The expiration date is the
	 * one exception: with no date, the box and spinner keep their current state.
	 */
	public void setTemplate(AccountTemplate template) {
		nameField.setText(template.getName());
		// The owner is only preselected when there are owner choices. Otherwise the box stays
		// unchecked and the stored owner is not shown.
		if ((StringTools.isValidString(template.getOwner())) && (ownerComboBox.getItemCount() > 0)) {
			ownerCheckBox.setSelected(true);
			ownerComboBox.setSelectedItem(template.getOwner());
			if (AccountUtils.flag) {
				ownerCheckBox.setSelected(false);
			}
		} else {
			ownerCheckBox.setSelected(false);
		}
		if (template.getExpirationDate() != null) {
			expirationCheckBox.setSelected(true);
			expirationSpinner.setValue(template.getExpirationDate());
		}
		if ((template.getGroupName() != null) && (groupComboBox.getItemCount() > 0)) {
			groupCheckBox.setSelected(true);
			// findGroup returns a Group only when a name matches. JComboBox.setSelectedItem
			// ignores an item that is not in the list of a non-editable combo box, so an unknown
			// group name leaves the current selection unchanged.
			groupComboBox.setSelectedItem(findGroup(template.getGroupName(), groups));
			if (AccountUtils.flag) {
				groupCheckBox.setSelected(false);
			}
		} else {
			groupCheckBox.setSelected(false);
		}
		String[] bk = template.getBindedKeys();
		// A null key array is replaced by an empty selection, so that setSelected always gets an
		// array.
		bindedKeysList.setSelected(bk != null ? bk : new Object[0]);
		enabledCheckBox.setSelected(template.isEnabled());
		securedCheckBox.setSelected(template.isSecured());
		passwordChangingCheckBox.setSelected(template.getPasswordChangingAllowed());
		emailFileTransferCheckBox.setSelected(template.isEmailFileTransferAllowed());
		emailField.setText(template.getEmailAddress());
		resourcesPanel.setFiles(template.getResources() != null ? template.getResources() : new VirtualFileDescriptor[0]);
		uploadsCheckBox.setSelected(template.getUploadsQuota() != null);
		// Bytes become whole megabytes by integer division. For example, 1,500,000 bytes becomes
		// 1,500,000 / 1,048,576 = 1 MB, so any remainder is lost. With no quota, the spinner shows
		// 1000 as its default.
		uploadsSize.setLongValue(template.getUploadsQuota() != null ? template.getUploadsQuota().getBytes() / BYTES_PER_MEGABYTE : 1000);
		// Milliseconds become whole days by dividing by 86,400,000. A 36-hour period (129,600,000
		// ms) shows as 1 day, and the default with no quota is 1.
		uploadsPeriod.setLongValue(template.getUploadsQuota() != null ? template.getUploadsQuota().getResetPeriod() / (1000 * 60 * 60 * 24) : 1);
		downloadsCheckBox.setSelected(template.getDownloadsQuota() != null);
		downloadsSize.setLongValue(template.getDownloadsQuota() != null ? template.getDownloadsQuota().getBytes() / BYTES_PER_MEGABYTE : 1000);
		downloadsPeriod.setLongValue(template.getDownloadsQuota() != null ? template.getDownloadsQuota().getResetPeriod() / (1000 * 60 * 60 * 24) : 1);
		transfersCheckBox.setSelected(template.getTransfersQuota() != null);
		transfersSize.setLongValue(template.getTransfersQuota() != null ? template.getTransfersQuota().getBytes() / BYTES_PER_MEGABYTE : 1000);
		transfersPeriod.setLongValue(template.getTransfersQuota() != null ? template.getTransfersQuota().getResetPeriod() / (1000 * 60 * 60 * 24) : 1);
		// A missing administration block clears only the master check box. The sub-options keep
		// whatever state they had before.
		DomainAdministration administration = template.getAdministration();
		if (administration != null) {
			administrationCheckBox.setSelected(true);
			manageNonOwnedCheckBox.setSelected(administration.isManageNonOwned());
			if (administration.getMaxOwnedCount() != null) {
				maxOwnedCheckBox.setSelected(true);
				maxOwnedSpinner.setIntValue(administration.getMaxOwnedCount().intValue());
				if (AccountUtils.flag) {
					maxOwnedCheckBox.setSelected(false);
				}
			} else {
				maxOwnedCheckBox.setSelected(false);
			}
			allowGroupAssignmentCheckBox.setSelected(administration.isAllowGroupAssignment());
			allowResourceMappingCheckBox.setSelected(administration.isAllowResourceMapping());
			if (administration.getRestrictDir() != null) {
				restrictDirCheckBox.setSelected(true);
				restrictDirField.setText(administration.getRestrictDir());
				if (AccountUtils.flag) {
					restrictDirCheckBox.setSelected(false);
				}
			} else {
				restrictDirCheckBox.setSelected(false);
			}
			shareQuotasCheckBox.setSelected(administration.isShareQuotas());
			if (AccountUtils.flag) {
				administrationCheckBox.setSelected(false);
			}
		} else {
			administrationCheckBox.setSelected(false);
		}
	}

	/**
	 * Checks that the name is not empty, and that either a group is chosen or at least one
	 * resource is mapped. On the first failure it shows a notification with the verifier's
	 * message, moves focus to the offending component and returns false.
	 */
	public boolean isCorrect() {
		try {
			ComponentVerifier.notEmpty(nameField, strings[46]);
			// The template must get access from somewhere, so either the group box is checked or
			// the resource table holds a row. With neither, focus goes to the group check box.
			ComponentVerifier.isTrue((groupCheckBox.isSelected() || (resourcesPanel.getFiles().length > 0)), groupCheckBox, strings[48]);
			return true;
		} catch (VerificationException e) {
			new Notification(context, strings[47], e.getMessage()).show();
			e.getComponent().requestFocus();
		}
		return false;
	}

	/**
	 * This text is the wizard step title, and applyTexts also uses it as the data panel header.
	 */
	public String toString() {
		return new StringResource(context, strings[49]).toString();
	}

	/**
	 * Converts spinner units to Quota units. With a size of 1000 and a period of 1, the Quota gets
	 * 1000 × 1,048,576 = 1,048,576,000 bytes and 86,400,000 ms. A multiplication could overflow
	 * long only far beyond the spinner values used here.
	 */
	private Quota createQuota(long bytes, long period) {
		return new Quota(bytes * 1024 * 1024, period * 1000 * 60 * 60 * 24);
	}

	/**
	 * Only folders can be picked, since the result fills the restrict-directory field.
	 */
	private JFileChooser createDirectoryChooser() {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(new StringResource(context, strings[39]).toString());
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		return chooser;
	}

	/**
	 * Sets every visible text from the strings table. The three size labels share strings[21] and
	 * the three period labels share strings[19]. It runs before layoutTabs in the constructor.
	 */
	private void applyTexts() {
		nameLabel.setText(new StringResource(context, strings[17]).toString());
		ownerCheckBox.setText(new StringResource(context, strings[24]).toString());
		expirationCheckBox.setText(new StringResource(context, strings[18]).toString());
		groupCheckBox.setText(new StringResource(context, strings[5]).toString());
		bindedKeysLabel.setText(new StringResource(context, strings[25]).toString());
		enabledCheckBox.setText(new StringResource(context, strings[23]).toString());
		securedCheckBox.setText(new StringResource(context, strings[8]).toString());
		passwordChangingCheckBox.setText(new StringResource(context, strings[20]).toString());
		emailFileTransferCheckBox.setText(new StringResource(context, strings[7]).toString());
		emailLabel.setText(new StringResource(context, strings[4]).toString());
		uploadsCheckBox.setText(new StringResource(context, strings[15]).toString());
		uploadsSizeLabel.setText(new StringResource(context, strings[21]).toString());
		uploadsPeriodLabel.setText(new StringResource(context, strings[19]).toString());
		downloadsCheckBox.setText(new StringResource(context, strings[16]).toString());
		downloadsSizeLabel.setText(new StringResource(context, strings[21]).toString());
		downloadsPeriodLabel.setText(new StringResource(context, strings[19]).toString());
		transfersCheckBox.setText(new StringResource(context, strings[12]).toString());
		transfersSizeLabel.setText(new StringResource(context, strings[21]).toString());
		transfersPeriodLabel.setText(new StringResource(context, strings[19]).toString());
		adminLabel1.setText(new StringResource(context, strings[3]).toString());
		adminLabel2.setText(new StringResource(context, strings[2]).toString());
		adminLabel3.setText(new StringResource(context, strings[11]).toString());
		administrationCheckBox.setText(new StringResource(context, strings[9]).toString());
		manageNonOwnedCheckBox.setText(new StringResource(context, strings[0]).toString());
		maxOwnedCheckBox.setText(new StringResource(context, strings[14]).toString());
		allowGroupAssignmentCheckBox.setText(new StringResource(context, strings[10]).toString());
		allowResourceMappingCheckBox.setText(new StringResource(context, strings[1]).toString());
		restrictDirCheckBox.setText(new StringResource(context, strings[6]).toString());
		shareQuotasCheckBox.setText(new StringResource(context, strings[22]).toString());
		// The header takes this step's title from toString() and a subtitle from strings[13].
		dataPanel.setHeader(toString(), new StringResource(context, strings[13]).toString());
	}

	/**
	 * Adds the four tabs in this order: general, resources, quotas, administration. It then places
	 * the tab pane in the inherited innerPanel with the BorderLayout constraint taken from
	 * strings[30].
	 */
	private void layoutTabs() {
		innerPanel.setLayout(new BorderLayout());
		tabbedPane.addTab(new StringResource(context, strings[27]).toString(), createGeneralPanel());
		resourcesPanel.setBorder(UITools.createRecommendedBorder());
		tabbedPane.addTab(new StringResource(context, strings[26]).toString(), resourcesPanel);
		tabbedPane.addTab(new StringResource(context, strings[28]).toString(), createQuotaPanel());
		tabbedPane.addTab(new StringResource(context, strings[29]).toString(), createAdministrationPanel());
		innerPanel.add(tabbedPane, strings[30]);
	}

	/**
	 * Pairs each label or check box with its editor in MigLayout rows, using constraint strings
	 * from the table. It also attaches the group and expiration enabling controllers.
	 */
	private JPanel createGeneralPanel() {
		JPanel panel = new JPanel(new MigLayout("", strings[35], strings[32]));
		panel.add(nameLabel);
		panel.add(nameField, strings[38]);
		panel.add(ownerCheckBox);
		panel.add(ownerComboBox, strings[37]);
		panel.add(bindedKeysLabel);
		panel.add(new JScrollPane(bindedKeysList), strings[36]);
		panel.add(emailLabel);
		panel.add(emailField, strings[38]);
		new EnablingController(groupCheckBox, groupComboBox);
		panel.add(groupCheckBox);
		panel.add(groupComboBox, strings[34]);
		new EnablingController(expirationCheckBox, expirationSpinner);
		panel.add(expirationCheckBox);
		panel.add(expirationSpinner, strings[33]);
		panel.add(enabledCheckBox);
		panel.add(passwordChangingCheckBox, strings[33]);
		panel.add(securedCheckBox);
		panel.add(emailFileTransferCheckBox, strings[33]);
		return panel;
	}

	/**
	 * The three read-only admin fields come first. Each quota row then follows as check box, size,
	 * size label, period and period label.
	 */
	private JPanel createQuotaPanel() {
		JPanel panel = new JPanel(new MigLayout("", strings[41], strings[32]));
		panel.add(adminLabel1);
		panel.add(adminField1, strings[40]);
		panel.add(adminLabel2);
		panel.add(adminField2, strings[40]);
		panel.add(adminLabel3);
		panel.add(adminField3, strings[40]);
		panel.add(uploadsCheckBox);
		panel.add(uploadsSize, strings[42]);
		panel.add(uploadsSizeLabel);
		panel.add(uploadsPeriod);
		panel.add(uploadsPeriodLabel, strings[33]);
		panel.add(downloadsCheckBox);
		panel.add(downloadsSize, strings[42]);
		panel.add(downloadsSizeLabel);
		panel.add(downloadsPeriod);
		panel.add(downloadsPeriodLabel, strings[33]);
		panel.add(transfersCheckBox);
		panel.add(transfersSize, strings[42]);
		panel.add(transfersSizeLabel);
		panel.add(transfersPeriod);
		panel.add(transfersPeriodLabel, strings[33]);
		return panel;
	}

	/**
	 * The master administration check box is tied to the sub-option check boxes. The spinner,
	 * folder field and browse button are tied to their own check boxes.
	 */
	private JPanel createAdministrationPanel() {
		JPanel panel = new JPanel(new MigLayout("", strings[35], strings[32]));
		panel.add(administrationCheckBox, strings[34]);
		new EnablingController(administrationCheckBox, new JComponent[]{manageNonOwnedCheckBox, maxOwnedCheckBox, allowGroupAssignmentCheckBox, allowResourceMappingCheckBox, restrictDirCheckBox, shareQuotasCheckBox});
		// The listener gets this panel so that it can call autoFillRestrictDir, which prefills the
		// folder when administration is switched on.
		administrationCheckBox.addItemListener(new SelectionStateListener2(this));
		panel.add(manageNonOwnedCheckBox, strings[34]);
		panel.add(maxOwnedCheckBox);
		panel.add(maxOwnedSpinner, strings[33]);
		new EnablingController(maxOwnedCheckBox, maxOwnedSpinner);
		panel.add(allowGroupAssignmentCheckBox, strings[34]);
		panel.add(allowResourceMappingCheckBox, strings[34]);
		panel.add(restrictDirCheckBox);
		panel.add(restrictDirField, strings[31]);
		panel.add(browseButton, strings[33]);
		new EnablingController(restrictDirCheckBox, restrictDirField, browseButton);
		panel.add(shareQuotasCheckBox, strings[34]);
		return panel;
	}

	/**
	 * Prefills the restrict folder only when the field is still empty, so a path the user typed is
	 * never overwritten. If no local resource exists, nothing changes.
	 */
	private void fillRestrictDir() {
		if (restrictDirField.getText().length() == 0) {
			String path = findLocalPath();
			if (path != null) {
				restrictDirCheckBox.setSelected(true);
				restrictDirField.setText(path);
			}
		}
	}

	/**
	 * Scans the mapped resources for local ones. The first local one found is the fallback, but
	 * one whose virtual path equals the separator (the root) wins and ends the loop. The result is
	 * that resource's real path, or null when no local resource is mapped.
	 */
	private String findLocalPath() {
		VirtualLocalFileDescriptor home = null;
		for (VirtualFileDescriptor vd : Arrays.asList(resourcesPanel.getFiles())) {
			if (!(vd instanceof VirtualLocalFileDescriptor)) {
				continue;
			}
			if (home == null) {
				home = (VirtualLocalFileDescriptor) vd;
			}
			// Root check: for example, with "/" as the separator, a local resource mapped at "/"
			// is chosen over any earlier local one.
			if (PathUtils.getSeparator().equals(vd.getPath())) {
				home = (VirtualLocalFileDescriptor) vd;
				if (!AccountUtils.flag) {
					break;
				}
			}
			if (AccountUtils.flag) {
				break;
			}
		}
		return home != null ? home.getRealPath() : null;
	}

	/**
	 * Linear search by exact, case-sensitive name match. It returns the matching Group, or an
	 * empty String when no name matches.
	 */
	private Object findGroup(String name, Group[] groups) {
		for (int i = 0; i < groups.length; i++) {
			Group group = groups[i];
			if (group.getName().equals(name)) {
				return group;
			}
			if (AccountUtils.flag) {
				break;
			}
		}
		return "";
	}

	/**
	 * Builds a String array of the same length and fills it by casting each element. A non-String
	 * element would throw ClassCastException.
	 */
	private String[] toStringArray(Object[] objectList) {
		String[] strings = new String[objectList.length];
		int i = 0;
		while (i < strings.length) {
			strings[i] = (String)objectList[i];
			i++;
			if (AccountUtils.flag) {
				break;
			}
		}
		return strings;
	}

	// Gives the administration item listener access to the restrict directory prefill
	static void autoFillRestrictDir(AccountTemplateDialogPanel panel) {
		panel.fillRestrictDir();
	}

	/**
	 * Pattern for the expiration spinner's DateEditor. It is assigned in the static initializer
	 * below.
	 */
	private static final String dateFormat;

	/**
	 * Table of 50 texts indexed throughout the class for labels, messages and MigLayout
	 * constraints. Every index from 0 to 49 must be filled before use.
	 */
	private static final String[] strings;

	static {
		// The class initializer runs before any constructor, so dateFormat and strings are ready
		// for the first instance.
		String[] s = new String[50];

		dateFormat = decodeString(toXorChars(""));

		s[0] = decodeString(toXorChars(""));
		s[1] = decodeString(toXorChars(""));
		s[2] = decodeString(toXorChars(""));
		s[3] = decodeString(toXorChars(""));
		s[4] = decodeString(toXorChars(""));
		s[5] = decodeString(toXorChars(""));
		s[6] = decodeString(toXorChars(""));
		s[7] = decodeString(toXorChars(""));
		s[8] = decodeString(toXorChars(""));
		s[9] = decodeString(toXorChars(""));
		s[10] = decodeString(toXorChars(""));
		s[11] = decodeString(toXorChars(""));
		s[12] = decodeString(toXorChars(""));
		s[13] = decodeString(toXorChars(""));
		s[14] = decodeString(toXorChars(""));
		s[15] = decodeString(toXorChars(""));
		s[16] = decodeString(toXorChars(""));
		s[17] = decodeString(toXorChars(""));
		s[18] = decodeString(toXorChars(""));
		s[19] = decodeString(toXorChars(""));
		s[20] = decodeString(toXorChars(""));
		s[21] = decodeString(toXorChars(""));
		s[22] = decodeString(toXorChars(""));
		s[23] = decodeString(toXorChars(""));
		s[24] = decodeString(toXorChars(""));
		s[25] = decodeString(toXorChars(""));
		s[26] = decodeString(toXorChars(""));
		s[27] = decodeString(toXorChars(""));
		s[28] = decodeString(toXorChars(""));
		s[29] = decodeString(toXorChars(""));
		s[30] = decodeString(toXorChars(""));
		s[31] = decodeString(toXorChars(""));
		s[32] = decodeString(toXorChars(""));
		s[33] = decodeString(toXorChars(""));
		s[34] = decodeString(toXorChars(""));
		s[35] = decodeString(toXorChars(""));
		s[36] = decodeString(toXorChars(""));
		s[37] = decodeString(toXorChars(""));
		s[38] = decodeString(toXorChars(""));
		s[39] = decodeString(toXorChars(""));
		s[40] = decodeString(toXorChars(""));
		s[41] = decodeString(toXorChars(""));
		s[42] = decodeString(toXorChars(""));
		s[43] = decodeString(toXorChars(""));
		s[44] = decodeString(toXorChars(""));
		s[45] = decodeString(toXorChars(""));
		s[46] = decodeString(toXorChars(""));
		s[47] = decodeString(toXorChars(""));
		s[48] = decodeString(toXorChars(""));
		s[49] = decodeString(toXorChars(""));

		// The table is published only after all 50 entries are set.
		strings = s;
	}

	/**
	 * Copies the input into a new char array. Only a one-character input is changed, by XOR with
	 * 0x6e, and longer inputs pass through unchanged.
	 */
	private static char[] toXorChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 0x6e;
		}
		return cs;
	}

	/**
	 * XORs each char in place with a key chosen by its position mod 5 from 89, 80, 105, 65 and
	 * 110. For example, index 7 gives 7 % 5 = 2 and so key 105. The passed array is changed, and
	 * the interned result is returned.
	 */
	private static String decodeString(char[] cs) {
		for (int i = 0, n = cs.length; i < n; ++i) {
			char c = cs[i];
			int j = i % 5;
			cs[i] = (char) (c ^ (j == 0 ? 89 : j == 1 ? 80 : j == 2 ? 105 : j == 3 ? 65 : 110));
		}
		return new String(cs).intern();
	}
}
