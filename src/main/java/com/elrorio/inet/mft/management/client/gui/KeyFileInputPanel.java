/*
 * A wizard step that collects a key name, a key file path with a browse button, an alias and a
 * password, and turns them into importer objects. The constructor sets the label texts and the
 * header, then lays out four label-and-field rows on the StandardPanel passed to the superclass.
 * isCorrect gates the step by requiring a non-empty name and file path. getCertificateImporters
 * and getPublicKeyImporters each build a new set of readers over the same file, one per supported
 * format, and leave the choice among them to the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateImporter;
import com.elrorio.util.keystore.JCECertificateFile;
import com.elrorio.util.keystore.PEMCertificateFile;
import com.elrorio.util.keystore.PEMPublicKeyFile;
import com.elrorio.util.keystore.PublicKeyImporter;
import com.elrorio.util.keystore.PuttyPublicKeyFile;
import com.elrorio.util.keystore.RawCertificateFile;
import com.elrorio.util.keystore.SshPublicKeyFile;
import com.elrorio.util.keystore.X509PublicKeyFile;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

final class KeyFileInputPanel extends WizardStepPanel {

    public static final String titleKey = xorToString(xorChars(""));
    public static final String messageKey = xorToString(xorChars(""));
    
    private static final String nameLabelKey = xorToString(xorChars(""));
    private static final String fileLabelKey = xorToString(xorChars(""));
    private static final String aliasLabelKey = xorToString(xorChars(""));
    private static final String passwordLabelKey = xorToString(xorChars(""));

    private static final String dialogTitleKey = xorToString(xorChars(""));
    private static final String errorTitleKey = xorToString(xorChars(""));
    private static final String nameRequiredKey = xorToString(xorChars(""));
    private static final String fileRequiredKey = xorToString(xorChars(""));
    private static final String chooserTitleKey = xorToString(xorChars(""));
    private static final String filterDescriptionKey = xorToString(xorChars(""));

    /**
     * getCertificateImporters uses index 2 for the first keystore reader and indices 1 and 0 for
     * the second.
     */
    private static final String certificateAliases[] = new String[] {
        xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")) };
    /**
     * All ten entries go to the chooser's file filter together.
     */
    private static final String fileExtensions[] = new String[] { xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")),
            xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")),
            xorToString(xorChars("")), xorToString(xorChars("")) };

    private static final int fieldColumns = 20;

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(fieldColumns);

    private final JLabel fileLabel = new MarkedLabel();
    private final JTextField fileField = new JTextField(fieldColumns);
    /**
     * Field initializers run after the superclass constructor returns, so the inherited context is
     * already set here; the chooser is built once and reused on every browse, and it is given
     * fileField alongside it.
     */
    private final JButton browseButton = new JButton(new ColumnChooserAction(new StringResource(context,
            dialogTitleKey).toString(), (char) 0, createFileChooser(), fileField));

    private final JLabel aliasLabel = new JLabel();
    private final JTextField aliasField = new JTextField(fieldColumns);

    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(fieldColumns);

    public KeyFileInputPanel(EventContext context) {
        super(context, new StandardPanel());

        // Labels get their text before layoutFields adds them to the panel.
        initLabels();
        layoutFields();
    }

    public String getKeyName() {
        return nameField.getText();
    }

    public CertificateImporter[] getCertificateImporters() {
        // The path is read at call time, so each call reflects the field's current text; the file
        // itself is not checked here, since isCorrect only requires the field to be non-empty.
        File rawFile = new File(fileField.getText());
        JCECertificateFile keyStoreFile = new JCECertificateFile(certificateAliases[2],
                rawFile, aliasField.getText());
        // JPasswordField.getPassword returns a new array on each call, so each keystore reader
        // holds its own copy.
        keyStoreFile.setPassword(passwordField.getPassword());

        JCECertificateFile providerKeyStoreFile = new JCECertificateFile(certificateAliases[1],
                certificateAliases[0], rawFile, aliasField.getText());
        providerKeyStoreFile.setPassword(passwordField.getPassword());

        RawCertificateFile rawCertificateFile = new RawCertificateFile(rawFile);
        PEMCertificateFile pemFile = new PEMCertificateFile(rawFile);

        // The order is two keystore readers, then a raw certificate reader and then a PEM reader.
        return new CertificateImporter[] { keyStoreFile, providerKeyStoreFile, rawCertificateFile, pemFile };
    }

    public PublicKeyImporter[] getPublicKeyImporters() {
        File file = new File(fileField.getText());
        // Five readers share one File; the PGP reader also receives fixed extra arguments.
        return new PublicKeyImporter[] { new X509PublicKeyFile(file), new PEMPublicKeyFile(file),
                new PuttyPublicKeyFile(file), new SshPublicKeyFile(file), new PgpPublicKeyFile(file, "", null) };
    }

    public String getFilePath() {
        return fileField.getText();
    }

    public String getAlias() {
        return aliasField.getText();
    }

    public char[] getPassword() {
        return passwordField.getPassword();
    }

    /**
     * The checks run in order, so a missing name is reported before a missing file; on failure the
     * message is shown, the failing field gets focus, and the step reports false.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, nameRequiredKey);
            ComponentVerifier.notEmpty(fileField, fileRequiredKey);
        } catch (VerificationException e) {
            new Notification(context, errorTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();

            return false;
        }
        
        return true;
    }

    /**
     * This runs from a field initializer, before the constructor body, and needs only the
     * inherited context.
     */
    private JFileChooser createFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, chooserTitleKey).toString());
        chooser.setFileFilter(new SimpleFileFilter(new StringResource(context, filterDescriptionKey).toString(),
                fileExtensions));

        return chooser;
    }

    private void initLabels() {
        nameLabel.setText(new StringResource(context, nameLabelKey).toString());
        fileLabel.setText(new StringResource(context, fileLabelKey).toString());
        aliasLabel.setText(new StringResource(context, aliasLabelKey).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelKey).toString());

        // The wizard header comes from the public title and message keys.
        dataPanel.setHeader(new StringResource(context, titleKey).toString(),
                new StringResource(context, messageKey).toString());
    }

    private void layoutFields() {
        // innerPanel is the StandardPanel passed to super, so this cast holds.
        StandardPanel panel = (StandardPanel) innerPanel;
        panel.addTextField(nameLabel, nameField);
        panel.addTextField(fileLabel, fileField, browseButton);
        panel.addTextField(aliasLabel, aliasField);
        panel.addTextField(passwordLabel, passwordField);
        // finish comes after all four rows have been added.
        panel.finish();
    }
    private static char[] xorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            // A one-character input gets an extra XOR before xorToString applies the index-based
            // values.
            cs[0] ^= 62;
        }
        return cs;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorToString(char[] cs) {
        // The value depends on the index modulo 5, so indices 0, 5, 10 and so on use the same
        // value.
        for (int i = 0, len = cs.length; i < len; i++) {
            cs[i] = (char) (cs[i] ^ switch (i % 5) {
            case 0 -> 0x56;
            case 1 -> 0x70;
            case 2 -> 'F';
            case 3 -> '3';
            default -> '>';
            });
        }
        return new String(cs).intern();
    }

}
