/*
 * Wizard step that collects a key file with its passwords and alias, and a certificate file with
 * its password and alias, then turns the entered values into importer candidates. Field
 * initialisers build the two chooser buttons, and the constructor sets label texts and lays out
 * the rows on the StandardPanel given to the superclass. isCorrect checks three required text
 * fields and reports the first empty one. getKeyPairImporters and getCertificateChainImporters
 * read the current field contents on every call. Each builds a fresh array of several format
 * readers for the same file, in a fixed order.
 */
package com.elrorio.inet.mft.management.client.gui.certificates;

import com.elrorio.inet.io.KeyPairLoader;
import com.elrorio.inet.mft.management.client.gui.ColumnChooserAction;
import com.elrorio.inet.mft.management.client.gui.FileKeyPairStore;
import com.elrorio.inet.mft.management.client.gui.PemKeyPairFile;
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
import com.elrorio.util.keystore.JCEKeyPairFile;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.PEMCertificateChainFile;
import com.elrorio.util.keystore.PKCS7CertifcateChainFile;
import com.elrorio.util.keystore.PKCS8KeyPairFile;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

final class KeyStoreImportPanel extends WizardStepPanel {

    /**
     * Public resource keys for the title and message that setLabels adds as the step's content
     * label.
     */
    public static final String titleKey = decryptString(prepareKey(""));
    public static final String messageKey = decryptString(prepareKey(""));
    private static final String keyFileLabelKey = decryptString(prepareKey(""));
    private static final String keyFileHintKey = decryptString(prepareKey(""));
    private static final String keyFileButtonKey = decryptString(prepareKey(""));
    private static final String keyAliasLabelKey = decryptString(prepareKey(""));
    private static final String keyPasswordLabelKey = decryptString(prepareKey(""));
    private static final String keyStorePasswordLabelKey = decryptString(prepareKey(""));
    private static final String certFileLabelKey = decryptString(prepareKey(""));
    private static final String certFileButtonKey = decryptString(prepareKey(""));
    private static final String certPasswordLabelKey = decryptString(prepareKey(""));
    private static final String certAliasLabelKey = decryptString(prepareKey(""));
    private static final String errorTitleKey = decryptString(prepareKey(""));
    private static final String keyFileRequiredKey = decryptString(prepareKey(""));
    private static final String keyPasswordRequiredKey = decryptString(prepareKey(""));
    private static final String certFileRequiredKey = decryptString(prepareKey(""));
    private static final String keyFileChooserTitleKey = decryptString(prepareKey(""));
    /**
     * Extensions for the key file chooser filter (eight entries); the certificate list below has
     * seven.
     */
    private static final String[] keyFileFilterExtensions = {
            decryptString(prepareKey("")),
            decryptString(prepareKey("")),
            decryptString(prepareKey("")),
            decryptString(prepareKey("")),
            decryptString(prepareKey("")),
            decryptString(prepareKey("")),
            decryptString(prepareKey("")),
            decryptString(prepareKey(""))
    };
    private static final String keyFileFilterKey = decryptString(prepareKey(""));
    private static final String certFileChooserTitleKey = decryptString(prepareKey(""));
    private static final String[] certFileFilterExtensions = {
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
    };
    private static final String certFileFilterKey = decryptString(prepareKey(""));
    /**
     * Store type arguments for the JCE readers: entry 2 alone configures one reader, and entries 1
     * and 0 together configure the other, in both importer methods.
     */
    private static final String[] keyFileFilterPatterns = {
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey(""))
    };
    private static final int TEXT_FIELD_COLUMNS = 20;
    private final JLabel keyFileLabel = new MarkedLabel();
    /**
     * keyFilePathField, not keyFileField, is filled by the chooser button and used as the file
     * path for key importers; keyFileField is what getKeyFilePath returns.
     */
    private final JTextField keyFileField = new JTextField(TEXT_FIELD_COLUMNS), keyFilePathField = new JTextField(TEXT_FIELD_COLUMNS);
    private final JLabel keyAliasLabel = new MarkedLabel();
    /**
     * Field initialisers run after the superclass constructor, so context is already set when this
     * resource and chooser are created; the action writes the chosen file into keyFilePathField.
     */
    private final JButton keyFileButton = new JButton(new ColumnChooserAction(new StringResource(context, keyFileButtonKey).toString(),
            (char) 0, createKeyFileChooser(), keyFilePathField));
    private final JPasswordField keyPasswordField = new JPasswordField(TEXT_FIELD_COLUMNS);
    private final JLabel keyPasswordLabel = new JLabel();
    private final JTextField keyAliasField = new JTextField(TEXT_FIELD_COLUMNS);
    private final JLabel keyAliasFieldLabel = new JLabel();
    private final JPasswordField keyStorePasswordField = new JPasswordField(TEXT_FIELD_COLUMNS);
    private final JLabel keyStorePasswordLabel = new JLabel();
    private final JLabel certFileLabel = new MarkedLabel();
    private final JTextField certFileField = new JTextField(TEXT_FIELD_COLUMNS);
    /**
     * This chooser writes into certFileField, which is also the path read by
     * getCertificateChainImporters.
     */
    private final JButton certFileButton = new JButton(new ColumnChooserAction(new StringResource(context, certFileButtonKey).toString(),
            (char) 0, createCertificateFileChooser(), certFileField));
    private final JPasswordField certPasswordField = new JPasswordField(TEXT_FIELD_COLUMNS);
    private final JLabel certPasswordLabel = new JLabel();
    private final JTextField certAliasField = new JTextField(TEXT_FIELD_COLUMNS);
    private final JLabel certAliasLabel = new JLabel();

    /**
     * Order matters: super sets context and the panels, field initialisers then create the
     * components, and only afterwards do setLabels and layoutFields use them.
     */
    public KeyStoreImportPanel(EventContext context) {
        super(context, new StandardPanel());
        setLabels();
        layoutFields();
    }

    public String getKeyFilePath() {
        return keyFileField.getText();
    }

    /**
     * Returns five readers over the same File. The two JCE readers take the file password through
     * setPassword and the key store password field through setKeyPassword. The PEM reader and the
     * file store receive only the file password.
     */
    public KeyPairImporter[] getKeyPairImporters() {
        File file = new File(keyFilePathField.getText());
        // JPasswordField.getPassword returns a new array each call, so these arrays hold the
        // values at the moment of the call.
        char[] keyFilePassword = keyPasswordField.getPassword();
        char[] password = keyStorePasswordField.getPassword();
        JCEKeyPairFile jceKeyFile = new JCEKeyPairFile(keyFileFilterPatterns[2], file, keyAliasField.getText());
        jceKeyFile.setPassword(keyFilePassword);
        jceKeyFile.setKeyPassword(password);
        JCEKeyPairFile jcebksKeyFile = new JCEKeyPairFile(
                keyFileFilterPatterns[1], keyFileFilterPatterns[0], file, keyAliasField.getText());
        jcebksKeyFile.setPassword(keyFilePassword);
        jcebksKeyFile.setKeyPassword(password);
        PKCS8KeyPairFile pkcs8KeyFile = new PKCS8KeyPairFile(file);
        PemKeyPairFile pemKeyFile = new PemKeyPairFile(file, keyFilePassword);
        FileKeyPairStore fileKeyPairStore = new FileKeyPairStore(new KeyPairLoader(), file, keyFilePassword);
        return new KeyPairImporter[]{jceKeyFile, jcebksKeyFile, pkcs8KeyFile, pemKeyFile, fileKeyPairStore};
    }

    /**
     * Returns four readers over the certificate file; the two JCE readers reuse the key file type
     * arguments, and each getPassword call gives them separate arrays.
     */
    public CertificateChainImporter[] getCertificateChainImporters() {
        File file = new File(certFileField.getText());
        JCECertificateChainFile keyFile = new JCECertificateChainFile(keyFileFilterPatterns[2], file, certAliasField.getText());
        keyFile.setPassword(certPasswordField.getPassword());
        JCECertificateChainFile ksFile = new JCECertificateChainFile(
                keyFileFilterPatterns[1], keyFileFilterPatterns[0], file, certAliasField.getText());
        ksFile.setPassword(certPasswordField.getPassword());
        return new CertificateChainImporter[]{
                keyFile,
                ksFile,
                new PKCS7CertifcateChainFile(file),
                new PEMCertificateChainFile(file),
        };
    }

    /**
     * Checks keyFileField, keyFilePathField and certFileField in that order; the first empty one
     * throws, a notification with the error title and the exception message is shown, focus moves
     * to that component, and false is returned.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(keyFileField, keyFileRequiredKey);
            ComponentVerifier.notEmpty(keyFilePathField, keyPasswordRequiredKey);
            ComponentVerifier.notEmpty(certFileField, certFileRequiredKey);
        } catch (VerificationException e) {
            new Notification(context, errorTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }
    /**
     * Each chooser is created once during field initialisation, with its filter set as the current
     * filter.
     */
    private JFileChooser createKeyFileChooser() {
        JFileChooser result = new JFileChooser();
        result.setDialogTitle(new StringResource(context, keyFileChooserTitleKey).toString());
        SimpleFileFilter filter = new SimpleFileFilter(new StringResource(context, keyFileFilterKey).toString(),
                keyFileFilterExtensions);
        result.setFileFilter(filter);
        return result;
    }

    private JFileChooser createCertificateFileChooser() {
        JFileChooser result = new JFileChooser();
        result.setDialogTitle(new StringResource(context, certFileChooserTitleKey).toString());
        SimpleFileFilter filter = new SimpleFileFilter(new StringResource(context, certFileFilterKey).toString(),
                certFileFilterExtensions);
        result.setFileFilter(filter);
        return result;
    }

    /**
     * Label texts come from resource keys looked up against the context; the step's title and
     * message are also added to dataPanel here.
     */
    private void setLabels() {
        keyFileLabel.setText(new StringResource(context, keyFileLabelKey).toString());
        keyAliasLabel.setText(new StringResource(context, keyFileHintKey).toString());
        keyPasswordLabel.setText(new StringResource(context, keyAliasLabelKey).toString());
        keyAliasFieldLabel.setText(new StringResource(context, keyPasswordLabelKey).toString());
        keyStorePasswordLabel.setText(new StringResource(context, keyStorePasswordLabelKey).toString());
        certFileLabel.setText(new StringResource(context, certFileLabelKey).toString());
        certPasswordLabel.setText(new StringResource(context, certPasswordLabelKey).toString());
        certAliasLabel.setText(new StringResource(context, certAliasLabelKey).toString());
        dataPanel.addContentLabel(new StringResource(context, titleKey).toString(),
                new StringResource(context, messageKey).toString());
    }

    /**
     * The cast relies on the StandardPanel passed to super; rows are added in display order, the
     * two chooser buttons sit beside their path fields, and finish is called after the last row.
     */
    private void layoutFields() {
        StandardPanel panel = (StandardPanel) innerPanel;
        panel.addTextField(keyFileLabel, keyFileField);
        panel.addTextField(keyAliasLabel, keyFilePathField, keyFileButton);
        panel.addTextField(keyPasswordLabel, keyPasswordField);
        panel.addTextField(keyAliasFieldLabel, keyAliasField);
        panel.addTextField(keyStorePasswordLabel, keyStorePasswordField);
        panel.addTextField(certFileLabel, certFileField, certFileButton);
        panel.addTextField(certPasswordLabel, certPasswordField);
        panel.addTextField(certAliasLabel, certAliasField);
        panel.finish();
    }

    // Decodes an obfuscated string constant (first step).
    private static char[] prepareKey(String value) {
        // Only a one-character value is changed here, XORed with 0x21; others pass through
        // unchanged.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x21;
        }
        return chars;
    }

    // Decodes an obfuscated string constant (second step).
    private static String decryptString(char[] chars) {
        // XORs each char in place with a key chosen by index % 5 (60, 46, 24, 22, 33, then
        // repeating); for example, index 6 gives 6 % 5 = 1 and uses key 46.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
