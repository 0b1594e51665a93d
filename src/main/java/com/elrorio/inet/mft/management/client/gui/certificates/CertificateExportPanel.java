/*
 * A wizard step where the user picks whether to export a certificate, a public key or both, where
 * to write each, and in which file format. The constructor creates every widget, then initTexts
 * sets their captions and layoutComponents places them, groups the radio buttons and ties each
 * checkbox to the controls it governs. Afterwards the caller runs isCorrect to check the paths,
 * then createCertificateExporter and createPublicKeyExporter. Each of these returns null when its
 * checkbox is off, and otherwise an exporter for the selected format aimed at the typed path. With
 * showCertificate false, the certificate widgets are built but never added, so that checkbox stays
 * unselected and no certificate exporter is made.
 */
package com.elrorio.inet.mft.management.client.gui.certificates;

import com.elrorio.inet.mft.management.client.gui.PgpPublicKeyFile;
import com.elrorio.inet.mft.management.client.gui.ColumnChooserAction;
import com.elrorio.inet.mft.management.client.gui.WizardStepPanel;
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

public class CertificateExportPanel extends WizardStepPanel {

    /**
     * Most of these constants are passed through StringResource with the panel's context before
     * display, while most entries of strings are set on widgets as they are.
     */
    private static final String titleText;
    private static final String descriptionText;
    private static final String exportCertificateText;
    private static final String certificateLabelText;
    private static final String certificateChooserTitle;
    private static final String browseCertificateText;
    private static final String exportPublicKeyText;
    private static final String publicKeyLabelText;
    private static final String keyChooserTitle;
    private static final String browsePublicKeyText;
    private static final String errorTitle;
    private static final String certificatePathRequiredMessage;
    private static final String publicKeyPathRequiredMessage;
    private static final String samePathMessage;
    /**
     * Width, in columns, of both path fields.
     */
    private static final int textFieldColumns = 20;

    /**
     * Fixed at construction. It decides whether the certificate section is laid out at all and
     * whether the public key checkbox starts selected.
     */
    private final boolean showCertificate;

    private final JCheckBox certificateCheckBox;
    private final JTextField certificatePathField;
    private final JButton certificateBrowseButton;
    private final JLabel certificateFormatLabel;
    private final JRadioButton rawCertificateButton;
    private final JRadioButton pemCertificateButton;
    private final JRadioButton pkcs7CertificateButton;
    private final JRadioButton jceCertificateButton;
    private final JCheckBox exportPublicKeyCheckBox;
    private final JTextField publicKeyPathField;
    private final JButton browsePublicKeyButton;
    private final JLabel publicKeyFormatLabel;
    private final JRadioButton x509KeyButton;
    private final JRadioButton pemKeyButton;
    private final JRadioButton puttyKeyButton;
    private final JRadioButton sshKeyButton;
    private final JRadioButton privateKeyFormatButton;

    /**
     * Creates new panel.
     *
     * @param context         event context
     * @param showCertificate if true, certificate export options are shown, otherwise only public key export is shown
     */
    public CertificateExportPanel(EventContext context, boolean showCertificate) {
        // layoutComponents casts innerPanel to StandardPanel, so the panel passed here must stay a
        // StandardPanel. The superclass also provides context, which the chooser factories below
        // read.
        super(context, new StandardPanel());
        this.showCertificate = showCertificate;
        certificateCheckBox = new JCheckBox();
        certificatePathField = new JTextField(textFieldColumns);
        // certificatePathField is assigned just above because its reference is handed to this
        // action. The same holds for publicKeyPathField and the public key browse button.
        certificateBrowseButton = new JButton(
            new ColumnChooserAction(new StringResource(this.context, browseCertificateText).toString(), '\0',
                                    createCertificateChooser(), certificatePathField));
        certificateFormatLabel = new JLabel();
        rawCertificateButton = new JRadioButton();
        pemCertificateButton = new JRadioButton();
        pkcs7CertificateButton = new JRadioButton();
        jceCertificateButton = new JRadioButton();
        exportPublicKeyCheckBox = new JCheckBox();
        publicKeyPathField = new JTextField(textFieldColumns);
        browsePublicKeyButton = new JButton(new ColumnChooserAction(new StringResource(this.context, browsePublicKeyText).toString(),
                                                                    '\0', createPublicKeyChooser(),
                                                                    publicKeyPathField));
        publicKeyFormatLabel = new JLabel();
        x509KeyButton = new JRadioButton();
        pemKeyButton = new JRadioButton();
        puttyKeyButton = new JRadioButton();
        sshKeyButton = new JRadioButton();
        privateKeyFormatButton = new JRadioButton();
        // Both calls come after every widget field is assigned, since together they touch all of
        // them. Captions and the content label are set first, then layout and default selections.
        initTexts();
        layoutComponents();
    }

    /**
     * Returns the text exactly as typed. It may be empty or relative; isCorrect rejects empty only
     * when the certificate checkbox is selected.
     */
    public String getCertificatePath() {
        return certificatePathField.getText();
    }

    public String getPublicKeyPath() {
        return publicKeyPathField.getText();
    }

    /**
     * Returns null when the checkbox is off, which is always the case when showCertificate is
     * false. Otherwise the first selected format button decides the exporter class, and every
     * branch writes to the same typed path.
     */
    public CertificateExporter createCertificateExporter() {
        if (!certificateCheckBox.isSelected()) {
            return null;
        }
        File certFile = new File(certificatePathField.getText());
        if (rawCertificateButton.isSelected()) {
            return new RawCertificateFile(certFile);
        } else if (pemCertificateButton.isSelected()) {
            return new PEMCertificateFile(certFile);
        } else if (jceCertificateButton.isSelected()) {
            return new JCECertificateFile(strings[1], strings[3], certFile, strings[0]);
        }
        // Reached when the PKCS7 button is selected, or when no button is. layoutComponents
        // pre-selects the raw button, so a selection normally exists.
        return new JCECertificateFile(strings[2], certFile, strings[0]);
    }

    /**
     * alias and key are used only by the PgpPublicKeyFile branch. The other formats need only the
     * target file, and null is returned when the public key checkbox is off.
     */
    public PublicKeyExporter createPublicKeyExporter(String alias, PrivateKey key) {
        if (!exportPublicKeyCheckBox.isSelected()) {
            return null;
        }
        File keyFile = new File(publicKeyPathField.getText());
        if (x509KeyButton.isSelected()) {
            return new X509PublicKeyFile(keyFile);
        } else if (pemKeyButton.isSelected()) {
            return new PEMPublicKeyFile(keyFile);
        } else if (puttyKeyButton.isSelected()) {
            return new PuttyPublicKeyFile(keyFile);
        } else if (sshKeyButton.isSelected()) {
            return new SshPublicKeyFile(keyFile);
        } else if (privateKeyFormatButton.isSelected()) {
            return new PgpPublicKeyFile(keyFile, alias, key);
        } else {
            // Reached only if none of the five format buttons is selected.
            throw new IllegalStateException(strings[12]);
        }
    }

    /**
     * The checks run in order and stop at the first VerificationException. Example: both boxes
     * checked with an empty key path passes the certificate check, then fails on
     * publicKeyPathField, which gets focus. With both boxes unchecked, the method returns true.
     */
    public boolean isCorrect() {
        try {
            if (certificateCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(certificatePathField, certificatePathRequiredMessage);
            }
            if (exportPublicKeyCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(publicKeyPathField, publicKeyPathRequiredMessage);
            }
            // Paths are compared in absolute form. For example, with working directory /w,
            // "out.pem" and "/w/out.pem" compare equal and are rejected.
            if (certificateCheckBox.isSelected() && exportPublicKeyCheckBox.isSelected()) {
                ComponentVerifier.isTrue(!new File(certificatePathField.getText()).getAbsolutePath().equals(new File(publicKeyPathField.getText()).getAbsolutePath()),
                    certificatePathField, samePathMessage);
            }
            return true;
        } catch (VerificationException e) {
            // The message comes from the failed check and the title from errorTitle. Focus then
            // moves to the component the exception names, so the user lands on the bad field.
            new Notification(context, errorTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Allows only files, not directories, to be chosen. The approve button caption is looked up
     * from strings[11]; createPublicKeyChooser differs only in its title.
     */
    private JFileChooser createCertificateChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, certificateChooserTitle).toString());
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setApproveButtonText(new StringResource(context, strings[11]).toString());
        return fileChooser;
    }

    private JFileChooser createPublicKeyChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, keyChooserTitle).toString());
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setApproveButtonText(new StringResource(context, strings[11]).toString());
        return fileChooser;
    }

    /**
     * Captions are set even for certificate widgets that layoutComponents may leave out. The
     * certificate and key sections reuse strings[5] and strings[9] for their first two format
     * buttons.
     */
    private void initTexts() {
        dataPanel.addContentLabel(new StringResource(context, titleText).toString(), new StringResource(context, descriptionText).toString());
        certificateCheckBox.setText(new StringResource(context, exportCertificateText).toString());
        certificateFormatLabel.setText(new StringResource(context, certificateLabelText).toString());
        rawCertificateButton.setText(strings[5]);
        pemCertificateButton.setText(strings[9]);
        jceCertificateButton.setText(strings[6]);
        pkcs7CertificateButton.setText(strings[8]);
        exportPublicKeyCheckBox.setText(new StringResource(context, exportPublicKeyText).toString());
        publicKeyFormatLabel.setText(new StringResource(context, publicKeyLabelText).toString());
        x509KeyButton.setText(strings[5]);
        pemKeyButton.setText(strings[9]);
        puttyKeyButton.setText(strings[4]);
        sshKeyButton.setText(strings[10]);
        privateKeyFormatButton.setText(strings[7]);
    }

    private void layoutComponents() {
        // This cast depends on the StandardPanel passed to the superclass in the constructor.
        StandardPanel innerPanel = (StandardPanel) this.innerPanel;
        if (showCertificate) {
            innerPanel.addCheckBox(certificateCheckBox, certificatePathField, certificateBrowseButton);
            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
            buttonPanel.add(rawCertificateButton);
            buttonPanel.add(pemCertificateButton);
            buttonPanel.add(jceCertificateButton);
            buttonPanel.add(pkcs7CertificateButton);
            innerPanel.addComponent(certificateFormatLabel, buttonPanel);
            // The checkbox and the components it governs are handed to the controller before the
            // checkbox is selected below.
            new EnablingController(certificateCheckBox, new JComponent[] { certificatePathField, certificateBrowseButton, rawCertificateButton,
                pemCertificateButton, jceCertificateButton, pkcs7CertificateButton });
            certificateCheckBox.setSelected(true);
            // Makes the four certificate formats mutually exclusive. Pre-selecting raw means
            // createCertificateExporter always finds a chosen format.
            ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(rawCertificateButton);
            buttonGroup.add(pemCertificateButton);
            buttonGroup.add(jceCertificateButton);
            buttonGroup.add(pkcs7CertificateButton);
            rawCertificateButton.setSelected(true);
        }
        // The public key section is laid out in both modes.
        innerPanel.addCheckBox(exportPublicKeyCheckBox, publicKeyPathField, browsePublicKeyButton);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        buttonPanel.add(x509KeyButton);
        buttonPanel.add(pemKeyButton);
        buttonPanel.add(puttyKeyButton);
        buttonPanel.add(sshKeyButton);
        innerPanel.addComponent(publicKeyFormatLabel, buttonPanel);
        new EnablingController(exportPublicKeyCheckBox,
            new JComponent[] { publicKeyPathField, browsePublicKeyButton, x509KeyButton, pemKeyButton, puttyKeyButton, sshKeyButton,
                privateKeyFormatButton });
        // With showCertificate true, the defaults are certificate on and public key off; with
        // false, only public key export is offered and it starts on.
        exportPublicKeyCheckBox.setSelected(!showCertificate);
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(x509KeyButton);
        buttonGroup.add(pemKeyButton);
        buttonGroup.add(puttyKeyButton);
        buttonGroup.add(sshKeyButton);
        x509KeyButton.setSelected(true);
        // Called once, after every row has been added.
        innerPanel.finish();
    }

    /**
     * Holds 13 entries filled by the static block. Entries 0 to 3 are JCE exporter arguments, 4 to
     * 10 are format captions, 11 is the chooser approve caption and 12 is the exception message.
     */
    private static final String[] strings;

    static {
        // Each text is built at class load by running a literal through prepareKey and then
        // decryptString.
        titleText = decryptString(prepareKey(""));
        descriptionText = decryptString(prepareKey(""));
        exportCertificateText = decryptString(prepareKey(""));
        certificateLabelText = decryptString(prepareKey(""));
        certificateChooserTitle = decryptString(prepareKey(""));
        browseCertificateText = decryptString(prepareKey(""));
        exportPublicKeyText = decryptString(prepareKey(""));
        publicKeyLabelText = decryptString(prepareKey(""));
        keyChooserTitle = decryptString(prepareKey(""));
        browsePublicKeyText = decryptString(prepareKey(""));
        errorTitle = decryptString(prepareKey(""));
        certificatePathRequiredMessage = decryptString(prepareKey(""));
        publicKeyPathRequiredMessage = decryptString(prepareKey(""));
        samePathMessage = decryptString(prepareKey(""));
        // Filled in a local array first, then published to strings in one assignment.
        String[] values = new String[13];
        values[0] = decryptString(prepareKey(""));
        values[1] = decryptString(prepareKey(""));
        values[2] = decryptString(prepareKey(""));
        values[3] = decryptString(prepareKey(""));
        values[4] = decryptString(prepareKey(""));
        values[5] = decryptString(prepareKey(""));
        values[6] = decryptString(prepareKey(""));
        values[7] = decryptString(prepareKey(""));
        values[8] = decryptString(prepareKey(""));
        values[9] = decryptString(prepareKey(""));
        values[10] = decryptString(prepareKey(""));
        values[11] = decryptString(prepareKey(""));
        values[12] = decryptString(prepareKey(""));
        strings = values;
    }

    // First decoding step for the obfuscated string constants.
    private static char[] prepareKey(String data) {
        // A one-character input has its character XORed with 0x0B, which is also the position-4
        // key in decryptString. Inputs of any other length are returned unchanged as a char array.
        char[] chars = data.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x0000000B;
        }
        return chars;
    }

    // Second decoding step: XOR with a five-character repeating key.
    private static String decryptString(char[] chars) {
        // The key is chosen by i % 5. For example, index 7 gives 7 % 5 = 2, so that char is XORed
        // with '}'. XOR is its own inverse, so applying this twice restores the input.
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
            case 0:
                chars[i] ^= 'R';
                break;
            case 1:
                chars[i] ^= 1;
                break;
            case 2:
                chars[i] ^= '}';
                break;
            case 3:
                chars[i] ^= '?';
                break;
            default:
                chars[i] ^= 0x0000000B;
            }
        }
        // intern returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }
}
