/*
 * Shows a wizard step where the user picks whether to write a certificate and/or a public key to
 * files, each with its own path and format. The constructor builds every widget, then initTexts
 * sets captions and layoutComponents places the rows, ties each check box to its row, and sets the
 * default selections. The caller should run isCorrect first, then ask createCertificateExporter
 * and createPublicKeyExporter for exporters built from the current check box, path field and radio
 * button. Each of these returns null while its check box is cleared. When showCertificate is
 * false, the certificate row is never added and its check box stays cleared, so only the key can
 * be exported.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.JCECertificateFile;
import com.elrorio.util.keystore.PEMCertificateFile;
import com.elrorio.util.keystore.PEMPublicKeyFile;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PuttyPublicKeyFile;
import com.elrorio.util.keystore.RawCertificateFile;
import com.elrorio.util.keystore.SshPublicKeyFile;
import com.elrorio.util.keystore.X509PublicKeyFile;

import java.awt.FlowLayout;
import java.io.File;
import java.security.PrivateKey;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

class ExportOptionsPanel extends WizardStepPanel {

    /**
     * Read by position elsewhere in the class: 0 is the approve-button text of both choosers, 1 to
     * 6 are radio-button captions, 7 is the exception text, and 8 to 11 are the arguments for the
     * two JCECertificateFile constructors. Reordering the entries silently changes those callers.
     */
    private static final String[] messages = new String[] { decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), };
    private static final String certChooserLabel = decode(toChars(""));
    private static final String certChooserHelp = decode(toChars(""));
    private static final String certCheckBoxText = decode(toChars(""));
    private static final String certTypeText = decode(toChars(""));
    private static final String certBrowseText = decode(toChars(""));
    private static final String keyCheckBoxText = decode(toChars(""));
    private static final String keyTypeText = decode(toChars(""));
    private static final String keyBrowseText = decode(toChars(""));
    private static final String certChooserTitle = decode(toChars(""));
    private static final String keyChooserTitle = decode(toChars(""));
    private static final String validationTitle = decode(toChars(""));
    private static final String certEmptyMessage = decode(toChars(""));
    private static final String keyEmptyMessage = decode(toChars(""));
    private static final String samePathMessage = decode(toChars(""));
    /**
     * Column width shared by both path fields.
     */
    private static final int TEXT_FIELD_COLUMNS = 20;

    /**
     * Decides in layoutComponents whether the certificate row is shown and which check box starts
     * selected.
     */
    private final boolean showCertificate;

    private final JCheckBox certCheckBox;
    private final JTextField certPathField;
    private final JButton certBrowseButton;
    private final JLabel certTypeLabel;
    private final JRadioButton rawFormatButton;
    private final JRadioButton pemFormatButton;
    private final JRadioButton asn1FormatButton;
    private final JRadioButton jceFormatButton;

    private final JCheckBox keyCheckBox;
    private final JTextField keyPathField;
    private final JButton keyBrowseButton;
    private final JLabel keyTypeLabel;
    private final JRadioButton x509FormatButton;
    private final JRadioButton pemPublicFormatButton;
    private final JRadioButton puttyFormatButton;
    private final JRadioButton sshFormatButton;

    /**
     * Each browse button's action gets its own file chooser and the text field of its row.
     * initTexts and layoutComponents run last because both read every field assigned above.
     */
    public ExportOptionsPanel(EventContext eventContext, boolean showCertificate) {
        super(eventContext, new StandardPanel());

        this.showCertificate = showCertificate;

        this.certCheckBox = new JCheckBox();
        this.certPathField = new JTextField(TEXT_FIELD_COLUMNS);
        this.certBrowseButton = new JButton(new ColumnChooserAction(new StringResource(context, certBrowseText)
                .toString(), (char) 0, createCertificateFileChooser(), certPathField));
        this.certTypeLabel = new JLabel();
        this.rawFormatButton = new JRadioButton();
        this.pemFormatButton = new JRadioButton();
        this.asn1FormatButton = new JRadioButton();
        this.jceFormatButton = new JRadioButton();

        this.keyCheckBox = new JCheckBox();
        this.keyPathField = new JTextField(TEXT_FIELD_COLUMNS);
        this.keyBrowseButton = new JButton(new ColumnChooserAction(new StringResource(context, keyBrowseText)
                .toString(), (char) 0, createKeyFileChooser(), keyPathField));
        this.keyTypeLabel = new JLabel();
        this.x509FormatButton = new JRadioButton();
        this.pemPublicFormatButton = new JRadioButton();
        this.puttyFormatButton = new JRadioButton();
        this.sshFormatButton = new JRadioButton();

        initTexts();
        layoutComponents();
    }

    /**
     * Returns the raw field text even when the certificate check box is cleared; it may be empty
     * unless isCorrect has passed.
     */
    public String getCertificatePath() {
        return certPathField.getText();
    }

    public String getKeyPath() {
        return keyPathField.getText();
    }

    /**
     * The buttons are tested in order raw, PEM, JCE. The final return covers the ASN.1 button, the
     * only remaining member of the same group. Because raw is preselected and the group keeps one
     * button selected, a format is always chosen whenever the check box can be selected.
     */
    public CertificateExporter createCertificateExporter() {
        if (!certCheckBox.isSelected()) {
            return null;
        }
        // A relative path is resolved later against the process working directory, as java.io.File
        // does.
        File path = new File(certPathField.getText());
        if (rawFormatButton.isSelected()) {
            return new RawCertificateFile(path);
        }
        if (pemFormatButton.isSelected()) {
            return new PEMCertificateFile(path);
        }
        if (jceFormatButton.isSelected()) {
            return new JCECertificateFile(messages[10], messages[11], path, messages[9]);
        }
        return new JCECertificateFile(messages[8], path, messages[9]);
    }

    /**
     * The radio buttons are checked in order X.509, PEM, PuTTY, SSH, and the first selected one
     * picks the exporter type for the file at the path field.
     */
    public PublicKeyExporter createPublicKeyExporter(String keyAlgorithm, PrivateKey key) {
        if (!keyCheckBox.isSelected()) {
            return null;
        }
        File path = new File(keyPathField.getText());
        if (x509FormatButton.isSelected()) {
            return new X509PublicKeyFile(path);
        }
        if (pemPublicFormatButton.isSelected()) {
            return new PEMPublicKeyFile(path);
        }
        if (puttyFormatButton.isSelected()) {
            return new PuttyPublicKeyFile(path);
        }
        if (sshFormatButton.isSelected()) {
            return new SshPublicKeyFile(path);
        }
        // Reached only when none of the four key formats is selected, a state the preselection in
        // layoutComponents normally prevents.
        throw new IllegalStateException(messages[7]);
    }

    /**
     * Checks stop at the first failure, which is caught below. With both check boxes cleared
     * nothing is checked and the result is true.
     */
    public boolean isCorrect() {
        try {
            if (certCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(certPathField, certEmptyMessage);
            }
            if (keyCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(keyPathField, keyEmptyMessage);
            }
            // Both paths are made absolute before comparing. For example, with working directory
            // /home/u, "out.pem" and "/home/u/out.pem" both become /home/u/out.pem, so the pair is
            // rejected.
            if (certCheckBox.isSelected() && keyCheckBox.isSelected()) {
                ComponentVerifier.isTrue(!(new File(certPathField.getText()).getAbsolutePath().equals(new File(
                        keyPathField.getText()).getAbsolutePath())), certPathField, samePathMessage);
            }
            return true;
        }
        catch (VerificationException e) {
            // Tells the user why the step cannot advance, then moves focus to the component
            // carried by the exception so it can be corrected.
            new Notification(context, validationTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Allows files only, so a directory cannot be returned as the certificate path; the approve
     * text is shared with the key chooser.
     */
    private JFileChooser createCertificateFileChooser() {
        JFileChooser result = new JFileChooser();
        result.setDialogTitle(new StringResource(context, certChooserTitle).toString());
        result.setFileSelectionMode(JFileChooser.FILES_ONLY);
        result.setApproveButtonText(new StringResource(context, messages[0]).toString());
        return result;
    }

    private JFileChooser createKeyFileChooser() {
        JFileChooser result = new JFileChooser();
        result.setDialogTitle(new StringResource(context, keyChooserTitle).toString());
        result.setFileSelectionMode(JFileChooser.FILES_ONLY);
        result.setApproveButtonText(new StringResource(context, messages[0]).toString());
        return result;
    }

    /**
     * Check box and label captions go through StringResource with the context, while the radio
     * captions use messages entries directly. Raw and X.509 share entry 4, and both PEM buttons
     * share entry 3.
     */
    private void initTexts() {
        dataPanel
                .setHeader(new StringResource(context, certChooserLabel).toString(), new StringResource(context,
                        certChooserHelp).toString());

        certCheckBox.setText(new StringResource(context, certCheckBoxText).toString());
        certTypeLabel.setText(new StringResource(context, certTypeText).toString());
        rawFormatButton.setText(messages[4]);
        pemFormatButton.setText(messages[3]);
        jceFormatButton.setText(messages[5]);
        asn1FormatButton.setText(messages[2]);

        keyCheckBox.setText(new StringResource(context, keyCheckBoxText).toString());
        keyTypeLabel.setText(new StringResource(context, keyTypeText).toString());
        x509FormatButton.setText(messages[4]);
        pemPublicFormatButton.setText(messages[3]);
        puttyFormatButton.setText(messages[6]);
        sshFormatButton.setText(messages[1]);
    }

    /**
     * The cast throws ClassCastException if innerPanel is anything other than a StandardPanel.
     */
    private void layoutComponents() {
        StandardPanel container = (StandardPanel) innerPanel;

        if (showCertificate) {
            container.addCheckBox(certCheckBox, certPathField, certBrowseButton);

            JPanel typePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
            typePanel.add(rawFormatButton);
            typePanel.add(pemFormatButton);
            typePanel.add(jceFormatButton);
            typePanel.add(asn1FormatButton);
            container.addComponent(certTypeLabel, typePanel);

            new EnablingController(certCheckBox, new JComponent[] { certPathField, certBrowseButton, rawFormatButton,
                    pemFormatButton, jceFormatButton, asn1FormatButton });

            // The certificate row starts enabled whenever it is shown.
            certCheckBox.setSelected(true);
            // Grouping makes the four certificate formats mutually exclusive; selecting raw
            // afterwards gives createCertificateExporter a default.
            ButtonGroup formatGroup = new ButtonGroup();
            formatGroup.add(rawFormatButton);
            formatGroup.add(pemFormatButton);
            formatGroup.add(jceFormatButton);
            formatGroup.add(asn1FormatButton);
            rawFormatButton.setSelected(true);
        }

        container.addCheckBox(keyCheckBox, keyPathField, keyBrowseButton);

        JPanel typePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        typePanel.add(x509FormatButton);
        typePanel.add(pemPublicFormatButton);
        typePanel.add(puttyFormatButton);
        typePanel.add(sshFormatButton);
        container.addComponent(keyTypeLabel, typePanel);

        new EnablingController(keyCheckBox, new JComponent[] { keyPathField, keyBrowseButton, x509FormatButton,
                pemPublicFormatButton, puttyFormatButton, sshFormatButton });

        // Key export starts on only when the certificate row is hidden. Otherwise the certificate
        // is checked by default and the key is left for the user to enable.
        keyCheckBox.setSelected(!showCertificate);
        ButtonGroup typeGroup = new ButtonGroup();
        typeGroup.add(x509FormatButton);
        typeGroup.add(pemPublicFormatButton);
        typeGroup.add(puttyFormatButton);
        typeGroup.add(sshFormatButton);
        // Preselected so createPublicKeyExporter does not reach its exception path by default.
        x509FormatButton.setSelected(true);

        // Called once, after every row has been added.
        container.finish();
    }

    // Helpers for the encoded string constants.
    private static char[] toChars(String s) {
        // Only a one-character string has its first character changed, XORed with 0x4e. The array
        // is returned for decode to change further; empty and longer strings pass through
        // unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4e;
        }
        return chars;
    }

    /**
     * Changes the array in place: each character is XORed with a key chosen by its index mod 5
     * from 70, 55, 39, 95, 78. For example, index 7 gives 7 % 5 = 2 and key 39. The result is
     * interned, so equal results share one String instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
