/*
 * Builds a VirtualFileDescriptor from a form and fills the form back from one. A pair of radio
 * buttons chooses between the local and remote kinds. refreshState enables only the fields of the
 * chosen kind and is called again after each selection made in code. The nine permission check
 * boxes map position by position onto the flag string of an AccessPermissionsFormatter, and that
 * string carries permissions between the boxes and an AccessPermissions object. The secured and
 * denied flags have no controls: populate stores them and createDescriptor writes them back, so an
 * edit keeps them unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Edits one virtual file of an account or group: the virtual path, what it stands for (a local
 * directory, or a remote resource of the domain) and the access permissions granted on it.
 * The virtual path can only be entered for a new file; an edited file keeps its path.
 */
final class VirtualFileDescriptorEditor extends ContextPanel implements Verifiable {
    private static final String pathKey = "VirtualFileDescriptorEditor.path";
    private static final String localKey = "VirtualFileDescriptorEditor.local";
    private static final String remoteKey = "VirtualFileDescriptorEditor.remote";
    private static final String browseKey = "VirtualFileDescriptorEditor.browse";
    private static final String chooserTitleKey = "VirtualFileDescriptorEditor.chooserTitle";
    private static final String createKey = "VirtualFileDescriptorEditor.create";
    private static final String permissionKey = "VirtualFileDescriptorEditor.permission.";
    private static final String pathRequiredKey = "VirtualFileDescriptorEditor.pathRequired";
    private static final String localRequiredKey = "VirtualFileDescriptorEditor.localRequired";
    private static final String errorTitleKey = "VirtualFileDescriptorEditor.errorTitle";
    private static final int columns = 20;
    /**
     * Matches the nine permissions granted in allPermissions and the nine flag positions read from
     * the formatted string.
     */
    private static final int permissionCount = 9;

    private final JTextField pathField = new JTextField(columns);
    private final JRadioButton localRadio = new JRadioButton();
    private final JTextField localPathField = new JTextField(columns);
    private final JButton browseButton;
    private final JCheckBox createBox = new JCheckBox();
    private final JRadioButton remoteRadio = new JRadioButton();
    private final JComboBox remoteCombo;
    private final JCheckBox[] permissionBoxes = new JCheckBox[permissionCount];
    private final AccessPermissionsFormatter formatter = new AccessPermissionsFormatter();
    /**
     * These two fields hold the flags that have no control of their own, from populate until
     * createDescriptor.
     */
    private boolean secured;
    private boolean denied;

    public VirtualFileDescriptorEditor(EventContext context, ResourceDescriptor[] roots, boolean newFile) {
        super(context);
        // A new file's path starts as the bare separator, the root.
        pathField.setText(PathUtils.getSeparator());
        // The path can be typed only for a new file; an existing file keeps its path.
        pathField.setEditable(newFile);
        String browse = new StringResource(this.context, browseKey).toString();
        // The mnemonic is the label's first character, or a space when the label is empty. The
        // action writes the chosen directory into localPathField.
        browseButton = new JButton(new ColumnChooserAction(browse, browse.length() > 0 ? browse.charAt(0) : ' ',
                createFileChooser(), localPathField));
        remoteCombo = new JComboBox(roots);
        // With no roots, the remote kind cannot be picked, so local stays selected and the empty
        // combo is never read.
        remoteRadio.setEnabled(roots.length > 0);
        for (int i = 0; i < permissionBoxes.length; i++) {
            // The labels come from the keys permissionKey followed by 0 to 8, one per flag
            // position.
            permissionBoxes[i] = new JCheckBox(new StringResource(this.context, permissionKey + i).toString());
        }
        // The boxes start in the state of a default AccessPermissions.
        setPermissions(new AccessPermissions());
        // Creating the local directory if it is missing is on by default.
        createBox.setSelected(true);
        setupRadioButtons();
        layoutComponents();
    }

    /**
     * Shows the given virtual file for editing.
     */
    public void populate(VirtualFileDescriptor descriptor) {
        // The path is filled in even when the field is read-only, so an edited file shows its own
        // path.
        pathField.setText(descriptor.getPath());
        secured = descriptor.isSecured();
        denied = descriptor.isDenied();
        setPermissions(descriptor.getAccessPermissions());
        if (descriptor instanceof VirtualRemoteFileDescriptor) {
            String name = ((VirtualRemoteFileDescriptor) descriptor).getName();
            // The loop has no break: if several roots share the name, the last one wins. If none
            // matches, the combo keeps its earlier selection.
            for (int i = 0; i < remoteCombo.getItemCount(); i++) {
                if (((ResourceDescriptor) remoteCombo.getItemAt(i)).getName().equals(name)) {
                    remoteCombo.setSelectedIndex(i);
                }
            }
            remoteRadio.setSelected(true);
        } else if (descriptor instanceof VirtualLocalFileDescriptor) {
            VirtualLocalFileDescriptor local = (VirtualLocalFileDescriptor) descriptor;
            localPathField.setText(local.getRealPath());
            createBox.setSelected(local.getCreateIfNotExists());
            localRadio.setSelected(true);
        }
        // Calling setSelected on a radio button fires no action event, so the enabled state is
        // refreshed here explicitly.
        refreshState(this);
    }

    /**
     * Returns a virtual file built from the user's input.
     */
    public VirtualFileDescriptor createDescriptor() {
        VirtualFileDescriptor descriptor;
        // Remote is chosen only when its radio is selected; every other state gives a local file.
        if (remoteRadio.isSelected()) {
            VirtualRemoteFileDescriptor remote = new VirtualRemoteFileDescriptor();
            // Only the resource's name is stored, so it is looked up by name when populate is
            // called again.
            remote.setName(((ResourceDescriptor) remoteCombo.getSelectedItem()).getName());
            remote.setPath(pathField.getText());
            remote.setAccessPermissions(getPermissions());
            descriptor = remote;
        } else {
            descriptor = new VirtualLocalFileDescriptor(pathField.getText(), getPermissions(),
                    localPathField.getText(), createBox.isSelected());
        }
        // The flags carried over from populate are applied to either kind, or left as false for a
        // new file.
        descriptor.setSecured(secured);
        descriptor.setDenied(denied);
        return descriptor;
    }

    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(pathField, new StringResource(context, pathRequiredKey).toString());
            try {
                // The path is resolved against an empty path to check its syntax. Any exception is
                // reported with the same message as an empty path.
                PathUtils.resolve(PathUtils.getEmptyPath(), pathField.getText());
            } catch (Exception e) {
                throw new VerificationException(pathField, new StringResource(context, pathRequiredKey).toString());
            }
            // A local path is required only for the local kind.
            if (localRadio.isSelected()) {
                ComponentVerifier.notEmpty(localPathField, new StringResource(context, localRequiredKey).toString());
            }
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Enables the fields of the kind of file selected, local or remote.
     */
    static void refreshState(VirtualFileDescriptorEditor editor) {
        // The local path, the browse button and the create box follow the local radio; the combo
        // gets the opposite state.
        boolean local = editor.localRadio.isSelected();
        editor.localPathField.setEnabled(local);
        editor.browseButton.setEnabled(local);
        editor.createBox.setEnabled(local);
        editor.remoteCombo.setEnabled(!local);
    }

    private AccessPermissions getPermissions() {
        StringBuffer flags = new StringBuffer();
        // Formatting the full set of permissions gives the character each position uses when that
        // permission is granted.
        String all = formatter.format(allPermissions());
        for (int i = 0; i < permissionBoxes.length; i++) {
            // For example, with only boxes 0 and 2 checked, the flags are all[0], '-', all[2] and
            // then six '-'.
            flags.append(permissionBoxes[i].isSelected() ? all.charAt(i) : '-');
        }
        return formatter.parse(flags.toString());
    }

    private void setPermissions(AccessPermissions permissions) {
        String flags = formatter.format(permissions);
        for (int i = 0; i < permissionBoxes.length; i++) {
            // Any character other than '-' counts as granted.
            permissionBoxes[i].setSelected(flags.charAt(i) != '-');
        }
    }

    private static AccessPermissions allPermissions() {
        AccessPermissions all = new AccessPermissions();
        all.setFileDownloadingAllowed(true);
        all.setFileUploadingAllowed(true);
        all.setFileDeletionAllowed(true);
        all.setFileAppendingAllowed(true);
        all.setFileListingAllowed(true);
        all.setDirectoriesListingAllowed(true);
        all.setDirectoryMakingAllowed(true);
        all.setDirectoryDeletionAllowed(true);
        all.setSubdirectoriesBrowsingAllowed(true);
        return all;
    }

    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, chooserTitleKey).toString());
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }

    private void setupRadioButtons() {
        ButtonGroup group = new ButtonGroup();
        group.add(localRadio);
        group.add(remoteRadio);
        ActionDelegateListener listener = new ActionDelegateListener(this);
        localRadio.addActionListener(listener);
        remoteRadio.addActionListener(listener);
        // The local kind is selected by default, and the refresh call disables the combo to match.
        localRadio.setSelected(true);
        refreshState(this);
    }

    private void layoutComponents() {
        localRadio.setText(new StringResource(context, localKey).toString());
        remoteRadio.setText(new StringResource(context, remoteKey).toString());
        createBox.setText(new StringResource(context, createKey).toString());

        StandardPanel panel = new StandardPanel();
        panel.addTextField(new MarkedLabel(new StringResource(context, pathKey).toString()), pathField);
        panel.addRadioButton(localRadio);
        panel.addTextField(new JLabel(), localPathField, browseButton);
        panel.addCheckBox(createBox);
        panel.addRadioButton(remoteRadio);
        panel.addComboBox(new JLabel(), remoteCombo);
        // The boxes are laid out in pairs: with nine boxes, that gives pairs 0-1, 2-3, 4-5 and
        // 6-7, then box 8 on its own.
        for (int i = 0; i < permissionBoxes.length; i += 2) {
            if (i + 1 < permissionBoxes.length) {
                panel.addCheckBox(permissionBoxes[i], permissionBoxes[i + 1]);
            } else {
                panel.addCheckBox(permissionBoxes[i]);
            }
        }
        // finish is called only after every row has been added.
        panel.finish();
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
    }
}
