/*
 * Wizard step that collects where and how to write an exported key pair, plus an optional
 * certificate file and an optional public key file. For each file the user types a path or picks
 * one through the chooser behind a browse button, then picks a format from a radio button group; a
 * password is entered twice. isCorrect validates these choices and reports the first failure. The
 * caller then uses the three create methods, which read the current widget state and build the
 * matching exporter; the certificate and public key methods return null when their checkbox is
 * off. Labels come partly from StringResource lookups against the event context and partly
 * straight from the strings table.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.JCECertificateFile;
import com.elrorio.util.keystore.JCEKeyPairFile;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.PEMCertificateFile;
import com.elrorio.util.keystore.PEMPublicKeyFile;
import com.elrorio.util.keystore.PKCS8KeyPairFile;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PuttyPublicKeyFile;
import com.elrorio.util.keystore.RawCertificateFile;
import com.elrorio.util.keystore.SshPublicKeyFile;
import com.elrorio.util.keystore.X509PublicKeyFile;

import java.awt.FlowLayout;
import java.io.File;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

final class KeyStoreExportPanel extends WizardStepPanel {

    /**
     * Keys and texts filled once by the static initializer. Those passed to StringResource are
     * resolved against the context when the labels and file choosers are built.
     */
    private static final String keyPairFileLabelText;
    private static final String keyPasswordLabelText;
    private static final String confirmPasswordLabelText;
    private static final String verificationTitle;
    private static final String keyPairBrowseText;
    private static final String keyPairChooserTitle;
    private static final String keyPairTypeLabelText;
    private static final String exportCertificateText;
    private static final String certificateBrowseText;
    private static final String certificateChooserTitle;
    private static final String certificateFormatText;
    private static final String exportPublicKeyText;
    private static final String publicKeyBrowseText;
    private static final String publicKeyChooserTitle;
    private static final String publicKeyFormatText;
    private static final String certificatePathRequiredMessage;
    private static final String publicKeyPathRequiredMessage;
    private static final String pathsMustDifferMessage;
    private static final String helpKey;
    private static final String helpText;
    /**
     * Width in columns shared by every path and password field.
     */
    private static final int columns = 20;
    private final JLabel keyPairFileField;
    private final JTextField keyPairPathField;
    private final JButton keyPairBrowseButton;
    private final JLabel keyPasswordLabel;
    private final JPasswordField keyPasswordField;
    private final JLabel confirmPasswordLabel;
    private final JPasswordField confirmPasswordField;
    private final JLabel keyPairTypeLabel;
    /**
     * Four key pair format buttons; exactly one is selected once layoutComponents has grouped them
     * and chosen pkcs8RadioButton.
     */
    private final JRadioButton pkcs8RadioButton;
    private final JRadioButton jceRadioButton;
    private final JRadioButton jceFormatRadioButton;
    private final JRadioButton pkcs12RadioButton;
    /**
     * When cleared, createCertificateExporter returns null and isCorrect skips every certificate
     * path check.
     */
    private final JCheckBox exportCertificateCheckBox;
    private final JTextField certificatePathField;
    private final JButton certificateBrowseButton;
    private final JLabel certificateFormatLabel;
    private final JRadioButton rawCertificateRadioButton;
    private final JRadioButton pemCertificateRadioButton;
    private final JRadioButton pkcs12CertificateRadioButton;
    private final JRadioButton jceCertificateFormatRadioButton;
    /**
     * When cleared, createPublicKeyExporter returns null and isCorrect skips every public key path
     * check.
     */
    private final JCheckBox exportPublicKeyCheckBox;
    private final JTextField publicKeyPathField;
    private final JButton publicKeyBrowseButton;
    private final JLabel publicKeyFormatLabel;
    private final JRadioButton x509RadioButton;
    private final JRadioButton pemPublicKeyRadioButton;
    private final JRadioButton puttyRadioButton;
    private final JRadioButton sshRadioButton;
    private final JRadioButton pkcs8PublicKeyRadioButton;


    /**
     * Shared texts by index: 0 is the step title, 1 the chooser approve text, 2 to 9 the format
     * button labels, 10 the message for no public key format, 11 to 15 arguments for the JCE
     * exporter files, and 16 the password mismatch message.
     */
    private static final String[] strings;

    static {
        String[] texts = new String[17];
        certificateChooserTitle = unmask(mask(""));
        helpKey = unmask(mask(""));
        publicKeyChooserTitle = unmask(mask(""));
        helpText = unmask(mask(""));
        keyPairFileLabelText = unmask(mask(""));
        verificationTitle = unmask(mask(""));
        keyPasswordLabelText = unmask(mask(""));
        exportCertificateText = unmask(mask(""));
        publicKeyFormatText = unmask(mask(""));
        certificateFormatText = unmask(mask(""));
        keyPairTypeLabelText = unmask(mask(""));
        publicKeyBrowseText = unmask(mask(""));
        publicKeyPathRequiredMessage = unmask(mask(""));
        certificatePathRequiredMessage = unmask(mask(""));
        certificateBrowseText = unmask(mask(""));
        pathsMustDifferMessage = unmask(mask(""));
        exportPublicKeyText = unmask(mask(""));
        keyPairBrowseText = unmask(mask(""));
        keyPairChooserTitle = unmask(mask(""));
        confirmPasswordLabelText = unmask(mask(""));
        texts[0] = unmask(mask(""));
        texts[1] = unmask(mask(""));
        texts[2] = unmask(mask(""));
        texts[3] = unmask(mask(""));
        texts[4] = unmask(mask(""));
        texts[5] = unmask(mask(""));
        texts[6] = unmask(mask(""));
        texts[7] = unmask(mask(""));
        texts[8] = unmask(mask(""));
        texts[9] = unmask(mask(""));
        texts[10] = unmask(mask(""));
        texts[11] = unmask(mask(""));
        texts[12] = unmask(mask(""));
        texts[13] = unmask(mask(""));
        texts[14] = unmask(mask(""));
        texts[15] = unmask(mask(""));
        texts[16] = unmask(mask(""));
        strings = texts;
    }

    /**
     * Each path field is created before its browse button because the ColumnChooserAction is
     * handed that field. The chooser factories read this.context, which the superclass constructor
     * has set. initLabels runs before layoutComponents, and layoutComponents also sets the default
     * selections.
     */
    public KeyStoreExportPanel(EventContext context) {
        super(context, new StandardPanel());
        this.keyPairFileField = new MarkedLabel();
        this.keyPairPathField = new JTextField(columns);
        this.keyPairBrowseButton = new JButton(new ColumnChooserAction(
                new StringResource(this.context, keyPairBrowseText).toString(), (char) 0, createKeyPairFileChooser(), keyPairPathField));
        this.keyPasswordLabel = new JLabel();
        this.keyPasswordField = new JPasswordField(columns);
        this.confirmPasswordLabel = new JLabel();
        this.confirmPasswordField = new JPasswordField(columns);
        this.keyPairTypeLabel = new JLabel();
        this.pkcs8RadioButton = new JRadioButton();
        this.jceRadioButton = new JRadioButton();
        this.jceFormatRadioButton = new JRadioButton();
        this.pkcs12RadioButton = new JRadioButton();
        this.exportCertificateCheckBox = new JCheckBox();
        this.certificatePathField = new JTextField(columns);
        this.certificateBrowseButton = new JButton(new ColumnChooserAction(
                new StringResource(this.context, certificateBrowseText).toString(), (char) 0, createCertificateFileChooser(), certificatePathField));
        this.certificateFormatLabel = new JLabel();
        this.rawCertificateRadioButton = new JRadioButton();
        this.pemCertificateRadioButton = new JRadioButton();
        this.pkcs12CertificateRadioButton = new JRadioButton();
        this.jceCertificateFormatRadioButton = new JRadioButton();
        this.exportPublicKeyCheckBox = new JCheckBox();
        this.publicKeyPathField = new JTextField(columns);
        this.publicKeyBrowseButton = new JButton(new ColumnChooserAction(
                new StringResource(this.context, publicKeyBrowseText).toString(), (char) 0, createPublicKeyFileChooser(), publicKeyPathField));
        this.publicKeyFormatLabel = new JLabel();
        this.x509RadioButton = new JRadioButton();
        this.pemPublicKeyRadioButton = new JRadioButton();
        this.puttyRadioButton = new JRadioButton();
        this.sshRadioButton = new JRadioButton();
        this.pkcs8PublicKeyRadioButton = new JRadioButton();
        initLabels();
        layoutComponents();
    }

    /**
     * Raw text of the key pair path field, not turned into an absolute path.
     */
    public String getKeyPairPath() {
        return keyPairPathField.getText();
    }

    /**
     * The key pair format is picked by testing the group's radio buttons in order;
     * pkcs12RadioButton, the last group member, falls through to the else branch. Only the two
     * JCEKeyPairFile branches use certs, and the jceRadioButton branch sets neither a password nor
     * a chain.
     */
    public KeyPairExporter createKeyPairExporter(Certificate[] certs) {
        final File keyFile = new File(keyPairPathField.getText());
        // Read at call time, so the exporter gets whatever the password field holds when this is
        // called.
        char[] password = keyPasswordField.getPassword();
        if (pkcs8RadioButton.isSelected()) {
            PemKeyPairFile file = new PemKeyPairFile(keyFile);
            file.setPassword(password);
            return file;
        } else if (jceRadioButton.isSelected()) {
            return new PKCS8KeyPairFile(keyFile);
        } else if (jceFormatRadioButton.isSelected()) {
            // Four-argument form with strings[12] and strings[14]; the else branch uses the
            // three-argument form with strings[11]. Both pass strings[15] last, while certificate
            // exports pass strings[13] in that place.
            JCEKeyPairFile file = new JCEKeyPairFile(strings[12], strings[14], keyFile, strings[15]);
            file.setCertificateChain(certs);
            file.setPassword(password);
            return file;
        } else {
            JCEKeyPairFile file = new JCEKeyPairFile(strings[11], keyFile, strings[15]);
            file.setCertificateChain(certs);
            file.setPassword(password);
            return file;
        }
    }

    /**
     * Raw text of the certificate path field, returned whether or not the certificate checkbox is
     * selected.
     */
    public String getCertificatePath() {
        return certificatePathField.getText();
    }

    /**
     * Returns null when the certificate checkbox is cleared, so callers must check the result
     * before using it. Otherwise the selected format picks the exporter, and
     * pkcs12CertificateRadioButton ends in the else branch.
     */
    public CertificateExporter createCertificateExporter() {
        if (!exportCertificateCheckBox.isSelected()) {
            return null;
        }
        final File certificateFile = new File(certificatePathField.getText());
        if (rawCertificateRadioButton.isSelected()) {
            return new RawCertificateFile(certificateFile);
        } else if (pemCertificateRadioButton.isSelected()) {
            return new PEMCertificateFile(certificateFile);
        } else if (jceCertificateFormatRadioButton.isSelected()) {
            return new JCECertificateFile(strings[12], strings[14], certificateFile, strings[13]);
        } else {
            return new JCECertificateFile(strings[11], certificateFile, strings[13]);
        }
    }

    /**
     * Raw text of the public key path field, returned whether or not the public key checkbox is
     * selected.
     */
    public String getPublicKeyPath() {
        return publicKeyPathField.getText();
    }

    /**
     * id and key are used only by the PgpPublicKeyFile branch; the other formats take just the
     * file. Returns null when the public key checkbox is cleared.
     */
    public PublicKeyExporter createPublicKeyExporter(String id, PrivateKey key) {
        if (!exportPublicKeyCheckBox.isSelected()) {
            return null;
        }
        final File keyFile = new File(publicKeyPathField.getText());
        if (x509RadioButton.isSelected()) {
            return new X509PublicKeyFile(keyFile);
        } else if (pemPublicKeyRadioButton.isSelected()) {
            return new PEMPublicKeyFile(keyFile);
        } else if (puttyRadioButton.isSelected()) {
            return new PuttyPublicKeyFile(keyFile);
        } else if (sshRadioButton.isSelected()) {
            return new SshPublicKeyFile(keyFile);
        } else if (pkcs8PublicKeyRadioButton.isSelected()) {
            return new PgpPublicKeyFile(keyFile, id, key);
        } else {
            // Reached only when none of the five format buttons tested above is selected.
            throw new IllegalStateException(strings[10]);
        }
    }

    /**
     * Checks run in a fixed order and the first VerificationException ends them: required paths
     * for the enabled exports, then distinct paths, then matching passwords. Paths are compared by
     * File.getAbsolutePath, so a relative path equals its absolute form under the working
     * directory: with working directory d, key path out/k and certificate path d/out/k are
     * rejected. On failure a notification shows the exception message, the component named by the
     * exception gets focus, and the method returns false.
     */
    public boolean isCorrect() {
        try {
            if (exportCertificateCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(certificatePathField, certificatePathRequiredMessage);
            }
            if (exportPublicKeyCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(publicKeyPathField, publicKeyPathRequiredMessage);
            }
            if (exportCertificateCheckBox.isSelected()) {
                File keyFile = new File(keyPairPathField.getText());
                File certificateFile = new File(certificatePathField.getText());
                // Runs only when the certificate is exported; the error is attached to the
                // certificate field.
                ComponentVerifier.isTrue(!keyFile.getAbsolutePath().equals(certificateFile.getAbsolutePath()),
                        certificatePathField, pathsMustDifferMessage);
            }
            if (exportPublicKeyCheckBox.isSelected()) {
                File keyFile = new File(keyPairPathField.getText());
                File publicKeyFile = new File(publicKeyPathField.getText());
                ComponentVerifier.isTrue(!keyFile.getAbsolutePath().equals(publicKeyFile.getAbsolutePath()),
                        publicKeyPathField, pathsMustDifferMessage);
            }
            // With both optional exports on, their two paths must also differ; this error is
            // attached to the certificate field as well.
            if (exportCertificateCheckBox.isSelected() && exportPublicKeyCheckBox.isSelected()) {
                File certificateFile = new File(certificatePathField.getText());
                File publicKeyFile = new File(publicKeyPathField.getText());
                ComponentVerifier.isTrue(!certificateFile.getAbsolutePath().equals(publicKeyFile.getAbsolutePath()),
                        certificatePathField, pathsMustDifferMessage);
            }
            // Arrays.equals compares contents, so two empty password fields match and pass this
            // check.
            ComponentVerifier.isTrue(Arrays.equals(keyPasswordField.getPassword(), confirmPasswordField.getPassword()),
                    keyPasswordField, strings[16]);
        } catch (VerificationException e) {
            new Notification(this.context, verificationTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    public String toString() {
        return strings[0];
    }

    /**
     * Each chooser accepts only files and gets its own title key; all three share the approve text
     * from strings[1].
     */
    private JFileChooser createKeyPairFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(this.context, keyPairChooserTitle).toString());
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setApproveButtonText(new StringResource(this.context, strings[1]).toString());
        return chooser;
    }

    private JFileChooser createCertificateFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(this.context, certificateChooserTitle).toString());
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setApproveButtonText(new StringResource(this.context, strings[1]).toString());
        return chooser;
    }

    private JFileChooser createPublicKeyFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(this.context, publicKeyChooserTitle).toString());
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setApproveButtonText(new StringResource(this.context, strings[1]).toString());
        return chooser;
    }

    /**
     * Texts that need lookup go through StringResource with the context. Format names are set
     * straight from strings, and several buttons share one entry: for example, strings[5] labels
     * pkcs8RadioButton, pemCertificateRadioButton and pemPublicKeyRadioButton.
     */
    private void initLabels() {
        dataPanel.setHeader(new StringResource(context, helpKey).toString(),
                new StringResource(context, helpText).toString());
        keyPairFileField.setText(new StringResource(context, keyPairFileLabelText).toString());
        keyPairTypeLabel.setText(new StringResource(context, keyPairTypeLabelText).toString());
        pkcs8RadioButton.setText(strings[5]);
        jceRadioButton.setText(strings[6]);
        jceFormatRadioButton.setText(strings[2]);
        pkcs12RadioButton.setText(strings[4]);
        keyPasswordLabel.setText(new StringResource(context, keyPasswordLabelText).toString());
        confirmPasswordLabel.setText(new StringResource(context, confirmPasswordLabelText).toString());
        exportCertificateCheckBox.setText(new StringResource(context, exportCertificateText).toString());
        certificateFormatLabel.setText(new StringResource(context, certificateFormatText).toString());
        rawCertificateRadioButton.setText(strings[7]);
        pemCertificateRadioButton.setText(strings[5]);
        jceCertificateFormatRadioButton.setText(strings[2]);
        pkcs12CertificateRadioButton.setText(strings[4]);
        exportPublicKeyCheckBox.setText(new StringResource(context, exportPublicKeyText).toString());
        publicKeyFormatLabel.setText(new StringResource(context, publicKeyFormatText).toString());
        x509RadioButton.setText(strings[7]);
        pemPublicKeyRadioButton.setText(strings[5]);
        puttyRadioButton.setText(strings[3]);
        sshRadioButton.setText(strings[8]);
        pkcs8PublicKeyRadioButton.setText(strings[9]);
    }

    private void layoutComponents() {
        // The cast requires innerPanel to be a StandardPanel.
        StandardPanel panel = (StandardPanel) innerPanel;
        panel.addTextField(keyPairFileField, keyPairPathField, keyPairBrowseButton);
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        buttonsPanel.add(pkcs8RadioButton);
        buttonsPanel.add(jceRadioButton);
        buttonsPanel.add(jceFormatRadioButton);
        buttonsPanel.add(pkcs12RadioButton);
        panel.addComponent(keyPairTypeLabel, buttonsPanel);
        panel.addTextField(keyPasswordLabel, keyPasswordField);
        panel.addTextField(confirmPasswordLabel, confirmPasswordField);
        // Grouping makes the four key pair formats mutually exclusive, and selecting
        // pkcs8RadioButton gives createKeyPairExporter a defined first branch.
        ButtonGroup group = new ButtonGroup();
        group.add(pkcs8RadioButton);
        group.add(jceRadioButton);
        group.add(jceFormatRadioButton);
        group.add(pkcs12RadioButton);
        pkcs8RadioButton.setSelected(true);


        panel.addCheckBox(exportCertificateCheckBox, certificatePathField, certificateBrowseButton);
        buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        buttonsPanel.add(rawCertificateRadioButton);
        buttonsPanel.add(pemCertificateRadioButton);
        buttonsPanel.add(jceCertificateFormatRadioButton);
        buttonsPanel.add(pkcs12CertificateRadioButton);
        panel.addComponent(certificateFormatLabel, buttonsPanel);

        new EnablingController(exportCertificateCheckBox, new JComponent[]{certificatePathField, certificateBrowseButton,
                rawCertificateRadioButton, pemCertificateRadioButton, jceCertificateFormatRadioButton, pkcs12CertificateRadioButton});

        // The certificate export starts on and the public key export is left off, so by default
        // createPublicKeyExporter returns null.
        exportCertificateCheckBox.setSelected(true);

        group = new ButtonGroup();
        group.add(rawCertificateRadioButton);
        group.add(pemCertificateRadioButton);
        group.add(jceCertificateFormatRadioButton);
        group.add(pkcs12CertificateRadioButton);
        // Raw is the default certificate format, the first one tested in
        // createCertificateExporter.
        rawCertificateRadioButton.setSelected(true);


        panel.addCheckBox(exportPublicKeyCheckBox, publicKeyPathField, publicKeyBrowseButton);
        buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        buttonsPanel.add(x509RadioButton);
        buttonsPanel.add(pemPublicKeyRadioButton);
        buttonsPanel.add(puttyRadioButton);
        buttonsPanel.add(sshRadioButton);
        panel.addComponent(publicKeyFormatLabel, buttonsPanel);

        new EnablingController(exportPublicKeyCheckBox, new JComponent[]{publicKeyPathField, publicKeyBrowseButton,
                x509RadioButton, pemPublicKeyRadioButton, puttyRadioButton, sshRadioButton, pkcs8PublicKeyRadioButton});

        group = new ButtonGroup();
        group.add(x509RadioButton);
        group.add(pemPublicKeyRadioButton);
        group.add(puttyRadioButton);
        group.add(sshRadioButton);
        // x509RadioButton is the default public key format and the first one tested in
        // createPublicKeyExporter.
        x509RadioButton.setSelected(true);

        // Called last, after every row has been added.
        panel.finish();
    }

    // Applies the extra mask used for single-character strings.
    private static char[] mask(String text) {
        char[] chars = text.toCharArray();
        // The XOR with 0x4e applies only to single-character arrays; longer and empty arrays are
        // returned unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x4e;
        }
        return chars;
    }

    // Decodes a stored string with a repeating five-value XOR key.
    private static String unmask(char[] chars) {
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            char c = chars[index];
            int key;
            // The key depends on position modulo 5: index 6 gives 6 % 5 = 1, so key 97, and the
            // fifth position of each cycle uses 78.
            switch (index % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        // The array passed in is overwritten; interning makes repeated equal results one shared
        // String.
        return new String(chars).intern();
    }

}
