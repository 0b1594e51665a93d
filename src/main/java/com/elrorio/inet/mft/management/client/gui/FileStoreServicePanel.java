/*
 * Edits the directory setting of a file store service through the ServiceEditor contract, using
 * one text field and a browse button. The browse button opens a directory-only chooser and writes
 * the chosen directory into that field. The field starts with the directory of a default
 * FileStoreServiceDescriptor. setDescriptor copies a descriptor's directory into the field, and
 * getDescriptor builds a fresh descriptor from the field's current text, so the panel keeps no
 * descriptor between the two calls. setDescriptor casts without checking, so it relies on accepts
 * having returned true. getDescriptor does no validation; that is left to isCorrect.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits the settings of a file store service: the directory the domain's data is kept in.
 */
final class FileStoreServicePanel extends JPanel implements ServiceEditor {
    private static final String directoryLabelKey = "FileStoreServicePanel.directory";
    private static final String browseKey = "FileStoreServicePanel.browse";
    private static final String chooserTitleKey = "FileStoreServicePanel.chooserTitle";
    private static final String directoryRequiredKey = "FileStoreServicePanel.directoryRequired";
    private static final String errorTitleKey = "FileStoreServicePanel.errorTitle";
    /**
     * Width hint for the directory field, in columns.
     */
    private static final int directoryColumns = 20;

    private final EventContext context;
    private final JLabel directoryLabel;
    private final JTextField directoryField;
    private final JButton directoryButton;

    public FileStoreServicePanel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        directoryLabel = new MarkedLabel(new StringResource(this.context, directoryLabelKey).toString());
        // The initial text is the directory of a default descriptor, so a new service shows that
        // default until setDescriptor replaces it.
        directoryField = new JTextField(new FileStoreServiceDescriptor().getDirectory(), directoryColumns);
        String browse = new StringResource(this.context, browseKey).toString();
        // The button's mnemonic is the first character of the localized label, or a space when the
        // label is empty, so charAt never runs on an empty string. The action writes the chooser's
        // selection into directoryField.
        directoryButton = new JButton(new ColumnChooserAction(browse, browse.length() > 0 ? browse.charAt(0) : ' ',
                createFileChooser(), directoryField));
        layoutComponents();
    }

    public FileStoreServicePanel(EventContext context, FileStoreServiceDescriptor descriptor) {
        this(context);
        // Builds the panel with the default directory first, then overwrites the field with the
        // given descriptor's directory.
        setDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof FileStoreServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return new FileStoreServiceDescriptor(directoryField.getText());
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        // The cast throws ClassCastException for any other kind of descriptor, which is why
        // accepts exists.
        directoryField.setText(((FileStoreServiceDescriptor) descriptor).getDirectory());
    }

    /**
     * The panel binds nothing in the event context, so there is nothing to release.
     */
    public void reset() {
    }

    public boolean isCorrect() {
        try {
            // A blank directory raises VerificationException carrying the field. The catch shows
            // its message under the error title and moves focus back to the field, and the method
            // returns false.
            ComponentVerifier.notEmpty(directoryField, new StringResource(context, directoryRequiredKey).toString());
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        // The text comes from a default descriptor, not from the directory currently entered.
        return new FileStoreServiceDescriptor().toString();
    }

    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, chooserTitleKey).toString());
        // Only directories can be picked, because the chosen path is the store's directory.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }

    private void layoutComponents() {
        StandardPanel panel = new StandardPanel();
        panel.addTextField(directoryLabel, directoryField, directoryButton);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
    }
}
