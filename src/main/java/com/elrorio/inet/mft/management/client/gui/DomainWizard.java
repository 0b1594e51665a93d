/*
 * A three-step wizard whose steps are a TextInputPanel, a TransferSettingsPanel and a
 * KeyStoreExportPanel, added in that order. Its getters read values straight from those panels on
 * each call, so they reflect whatever the user has entered so far. Exporter creation is delegated
 * to the export step, and the public key exporter also gets the first step's key name. The title
 * is a formatted StringResource showing the current step number and the step count.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.certificates.CertificateGenerator;
import com.elrorio.inet.mft.management.client.gui.certificates.SelfSignedCertificateGenerator;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.AbstractWizard;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.PublicKeyExporter;

import java.security.PrivateKey;
import java.security.cert.Certificate;

final class DomainWizard extends AbstractWizard {

    private static final String titleFormat = decodeString(toCharArrayXor(""));

    private final TextInputPanel connectionStep;
    private final TransferSettingsPanel certificateStep;
    private final KeyStoreExportPanel exportStep;

    public DomainWizard(EventContext context) {
        super(null, "", context);

        connectionStep = new TextInputPanel(context);
        addStep(connectionStep);
        certificateStep = new TransferSettingsPanel(this.context);
        addStep(certificateStep);
        exportStep = new KeyStoreExportPanel(this.context);
        addStep(exportStep);
        // The title is set only after all three steps are added, so the count argument is 3. For
        // example, on the first step currentItem 0 gives the arguments 1 and 3.
        setTitle(getTitle());
    }

    public String getTitle() {
        // currentItem is zero-based, hence the +1. The arguments are the step number and then the
        // step count.
        Object[] argValues = new Object[]{new Integer(currentItem + 1), new Integer(steps.size())};
        StringResource resource = new StringResource(context, titleFormat);
        return resource.toString(argValues);
    }

    public String getHost() {
        // getHost, getUsername and getPort read the first step's key name, key type and key size
        // respectively.
        return connectionStep.getKeyName();
    }

    public String getUsername() {
        return connectionStep.getKeyType();
    }

    public int getPort() {
        return connectionStep.getKeySize();
    }

    public CertificateGenerator getCertificateStepView() {
        // A new generator is built on each call around the certificate step panel.
        return new SelfSignedCertificateGenerator(certificateStep);
    }

    public String getKeyAlias() {
        // getKeyAlias, getKeyFile and getKeyPassword return the export step's key pair path,
        // certificate path and public key path respectively.
        return exportStep.getKeyPairPath();
    }

    public KeyPairExporter createKeyPairExporter(Certificate[] chain) {
        return exportStep.createKeyPairExporter(chain);
    }

    public String getKeyFile() {
        return exportStep.getCertificatePath();
    }

    public CertificateExporter createCertificateExporter() {
        return exportStep.createCertificateExporter();
    }

    public String getKeyPassword() {
        return exportStep.getPublicKeyPath();
    }

    public PublicKeyExporter createPublicKeyExporter(PrivateKey privateKey) {
        // getHost, meaning the first step's key name, is passed along with the private key.
        return exportStep.createPublicKeyExporter(getHost(), privateKey);
    }

    private static char[] toCharArrayXor(String s) {
        char ac[] = s.toCharArray();
        // A one-character input gets this extra XOR before the cyclic pass.
        if (ac.length == 1)
            ac[0] ^= 51;
        return ac;
    }

    private static String decodeString(char[] ac) {
        int i = ac.length;
        char ac1[] = ac;
        // Each char is XORed in place with one of five values chosen by index modulo 5.
        for (int j = 0; i > j; j++) {
            char c = ac1[j];
            char c1;
            switch (j % 5) {
                case 0:
                default:
                    c1 = '\r';
                    break;

                case 1:
                    c1 = '\032';
                    break;

                case 2:
                    c1 = '.';
                    break;

                case 3:
                    c1 = 'z';
                    break;

                case 4:
                    c1 = '3';
                    break;
            }
            ac1[j] = (char) (c ^ c1);
        }

        return (new String(ac1)).intern();
    }
}
