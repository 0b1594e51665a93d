package com.elrorio.inet.mft.management.client.gui.certificates;

import com.elrorio.inet.mft.management.client.gui.TransferSettingsPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.AbstractWizard;

final class KeyPairImportWizard extends AbstractWizard {

    private static final String titleFormat = decodeString(toCharArrayXor(""));
    private final KeyGenerationPanel aliasPage = new KeyGenerationPanel(context);
    private final TransferSettingsPanel certificatePage;

    /**
     * Create a new wizard instance.
     * 
     * @param context the event context.
     */
    public KeyPairImportWizard(EventContext context) {
        super(null, "", context);
        addStep(aliasPage);
        certificatePage = new TransferSettingsPanel(this.context);
        addStep(certificatePage);
        setTitle(getTitle());
    }

    /**
     * Return the wizard title.
     * 
     * @return the wizard title.
     */
    public String getTitle() {
        Object[] args = new Object[] {
                        new Integer(currentItem + 1), new Integer(steps.size())
        };
        return new StringResource(context, titleFormat).toString(args);
    }

    /**
     * Return the private key alias.
     * 
     * @return the private key alias.
     */
    public String getAlias() {
        return aliasPage.getAlias();
    }

    /**
     * Return the private key password.
     * 
     * @return the private key password.
     */
    public String getPassword() {
        return aliasPage.getAlgorithm();
    }

    /**
     * Return the generated key length.
     * 
     * @return the generated key length.
     */
    public int getKeyLength() {
        return aliasPage.getKeySize();
    }

    /**
     * Return the certificate source.
     * 
     * @return the certificate source.
     */
    public CertificateGenerator getCertificateSource() {
        return new SelfSignedCertificateGenerator(certificatePage);
    }

    private static char[] toCharArrayXor(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 4;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int index, length, bound;
        for (index = 0, length = bound = chars.length; index < length; bound = length) {
            char[] target = chars;
            int position = index;
            char current = target[position];
            int key;
            switch (index % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 4;
            }
            target[position] = (char) (current ^ key);
            ++index;
        }
        return (new String(chars)).intern();
    }

}
