/*
 * A wizard step that collects a file path, an optional password and an optional alias for
 * importing a certificate chain. The widgets are instance field initializers, so they exist before
 * the constructor body runs initTexts and then layoutComponents. isCorrect only requires a
 * non-empty path. createChainImporters then builds five importers over that same file and returns
 * them in a fixed order: PEM, JCE with one type argument, JCE with two, PKCS7, raw. Only the two
 * JCE importers receive the alias and password.
 */
package com.elrorio.inet.mft.management.client.gui.certificates;

import com.elrorio.inet.mft.management.client.gui.ColumnChooserAction;
import com.elrorio.inet.mft.management.client.gui.WizardStepPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateChainImporter;
import com.elrorio.util.keystore.JCECertificateChainFile;
import com.elrorio.util.keystore.PEMCertificateChainFile;
import com.elrorio.util.keystore.PKCS7CertifcateChainFile;
import com.elrorio.util.keystore.RawCertificateFile;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

final class CertificateImportPanel extends WizardStepPanel {

    public static final String chainTitle;
    public static final String chainDescription;
    private static final String filePathLabelText;
    private static final String browseButtonText;
    private static final String passwordLabelText;
    private static final String aliasLabelText;
    private static final String errorTitle;
    private static final String filePathRequiredMessage;
    private static final String chooserTitle;
    /**
     * Seven extensions, all handed to the chooser's SimpleFileFilter.
     */
    private static final String[] fileExtensions;
    private static final String filterDescription;
    private static final int textFieldColumns = 20;

    private final JLabel filePathLabel = new MarkedLabel();
    private final JTextField filePathField = new JTextField(textFieldColumns);
    /**
     * Instance initializers run after the superclass constructor returns, so context is already
     * set here. filePathField is declared above this field, so it is assigned first; moving it
     * below would pass null to the action.
     */
    private final JButton browseButton = new JButton(
        new ColumnChooserAction(new StringResource(context, browseButtonText).toString(), '\0', createFileChooser(),
                                filePathField));
    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(textFieldColumns);
    private final JLabel aliasLabel = new JLabel();
    private final JTextField aliasField = new JTextField(textFieldColumns);

    public CertificateImportPanel(EventContext context) {
        super(context, new StandardPanel());
        initTexts();
        layoutComponents();
    }

    /**
     * Each call builds new importers from the current field values. An empty alias or password is
     * passed on unchecked.
     */
    public CertificateChainImporter[] createChainImporters() {
        File file = new File(filePathField.getText());
        JCECertificateChainFile jceFile = new JCECertificateChainFile(strings[0], file, aliasField.getText());
        // getPassword is called once per JCE importer, so each importer receives the char array
        // from its own call.
        jceFile.setPassword(passwordField.getPassword());
        JCECertificateChainFile jceFile2 = new JCECertificateChainFile(strings[2], strings[1], file, aliasField.getText());
        jceFile2.setPassword(passwordField.getPassword());
        PKCS7CertifcateChainFile pkcsFile = new PKCS7CertifcateChainFile(file);
        PEMCertificateChainFile pemFile = new PEMCertificateChainFile(file);
        RawCertificateFile rawFile = new RawCertificateFile(file);
        // The returned order is fixed: PEM first, raw last.
        return new CertificateChainImporter[] { pemFile, jceFile, jceFile2, pkcsFile, rawFile };
    }

    public boolean isCorrect() {
        try {
            // Only the path is mandatory; the password and alias may be left empty.
            ComponentVerifier.notEmpty(filePathField, filePathRequiredMessage);
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Runs during field initialization, so it may use only context, not other fields. No selection
     * mode is set, so the chooser's default mode applies.
     */
    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, chooserTitle).toString());
        fileChooser.setFileFilter(new SimpleFileFilter(new StringResource(context, filterDescription).toString(), fileExtensions));
        return fileChooser;
    }

    private void initTexts() {
        filePathLabel.setText(new StringResource(context, filePathLabelText).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelText).toString());
        aliasLabel.setText(new StringResource(context, aliasLabelText).toString());
        dataPanel.addContentLabel(new StringResource(context, chainTitle).toString(), new StringResource(context, chainDescription).toString());
    }

    private void layoutComponents() {
        // This cast depends on the StandardPanel passed to the superclass.
        StandardPanel panel = (StandardPanel) innerPanel;
        // Only the path row carries a browse button.
        panel.addTextField(filePathLabel, filePathField, browseButton);
        panel.addTextField(passwordLabel, passwordField);
        panel.addTextField(aliasLabel, aliasField);
        panel.finish();
    }

    static {
        chainTitle = decryptString(prepareKey(""));
        chainDescription = decryptString(prepareKey(""));
        filePathLabelText = decryptString(prepareKey(""));
        aliasLabelText = decryptString(prepareKey(""));
        browseButtonText = decryptString(prepareKey(""));
        passwordLabelText = decryptString(prepareKey(""));
        filePathRequiredMessage = decryptString(prepareKey(""));
        errorTitle = decryptString(prepareKey(""));
        chooserTitle = decryptString(prepareKey(""));
        filterDescription = decryptString(prepareKey(""));
        // These three entries are used only as JCECertificateChainFile constructor arguments.
        String[] values = new String[3];
        values[0] = decryptString(prepareKey(""));
        values[1] = decryptString(prepareKey(""));
        values[2] = decryptString(prepareKey(""));
        strings = values;
        // Seven literals are decoded the same way as the constants above and used as the filter's
        // extensions.
        fileExtensions = new String[] { decryptString(prepareKey("")), decryptString(prepareKey("")), decryptString(prepareKey("")), decryptString(prepareKey("")), decryptString(prepareKey("")), decryptString(prepareKey("")), decryptString(prepareKey("")) };
    }
    /**
     * The static block above may assign this later-declared field because it is a plain
     * assignment. The declaration has no initializer, so it does not overwrite that value.
     */
    private static final String[] strings;

    // First decoding step for the obfuscated string constants.
    private static char[] prepareKey(String data) {
        // A one-character input has its character XORed with 0x42, the same value as 'B', the
        // position-4 key in decryptString. Inputs of any other length are returned unchanged.
        char[] chars = data.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x00000042;
        }
        return chars;
    }

    // Second decoding step: XOR with a five-character repeating key.
    private static String decryptString(char[] chars) {
        // Index 6 gives 6 % 5 = 1, so that char is XORed with 0x1E. The pattern repeats every five
        // characters.
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
            case 0:
                chars[i] ^= 'G';
                break;
            case 1:
                chars[i] ^= 0x0000001E;
                break;
            case 2:
                chars[i] ^= '\001';
                break;
            case 3:
                chars[i] ^= '$';
                break;
            default:
                chars[i] ^= 'B';
            }
        }
        // Interned, so equal results share one pooled instance.
        return new String(chars).intern();
    }
}
