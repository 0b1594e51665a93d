/*
 * Adds a ClientConfig-based secure client to the FTP action. createFtps builds it from the
 * inherited settings, registers this action as listener, chooses a connection factory from
 * connectionType and attaches a debug log when one is configured. setTransferMode(ClientConfig)
 * then applies the data-channel setting named by transferMode, and the inherited upload and
 * download handlers accept a ClientConfig as event source.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.listing.FtpClientException;
import com.elrorio.inet.ftp.ClientConfig;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.PrintStream;

public abstract class AbstractFtpsAction extends AbstractFtpAction {

    protected static final String AUTH_SSL = decode(toCharArray3(""));
    protected static final String AUTH_TLS = decode(toCharArray3(""));
    protected static final String IMPLICIT_SSL = decode(toCharArray3(""));

    /**
     * Defaults to AUTH_TLS, which setConnectionStrategy maps to PLAIN_FACTORY.
     */
    protected String connectionType = AUTH_TLS;

    /**
     * This array is separate from the parent's private array of the same name, and only
     * setTransferMode(ClientConfig) reads it.
     */
    private static final String[] transferModes = new String[]{decode(toCharArray3("")),
            decode(toCharArray3("")),
            decode(toCharArray3("")),};

    public String getConnectionType() {
        return connectionType;
    }

    /**
     * The value is stored after it passes Assert.isValidString. The factory is only chosen inside
     * createFtps, so a change made after the client is built does not affect that client.
     */
    public void setConnectionType(String connectionType) {
        Assert.isValidString(connectionType);
        this.connectionType = connectionType;
    }

    protected ClientConfig createFtps() throws IOException {
        ClientConfig client = new ClientConfig(hostname, username, password, port);
        client.addListener(this);
        setConnectionStrategy(client);
        PrintStream out = createDebugStream();
        if (out != null) {
            client.setDebug(true);
            client.setLogStream(out);
        }
        return client;
    }

    /**
     * Overloads rather than overrides the parent's setTransferMode(ConnectionHandler), and each
     * check is independent.
     */
    protected void setTransferMode(ClientConfig client) throws FtpClientException {
        if (transferModes[0].equals(transferMode)) {
            client.setSecureDataMode();
        }

        if (transferModes[2].equals(transferMode)) {
            client.setClearDataMode();
        }

        if (transferModes[1].equals(transferMode)) {
            client.setSecureData(true);
        }
    }

    /**
     * As coded, AUTH_SSL selects IMPLICIT_SSL_FACTORY, IMPLICIT_SSL selects SECURE_FACTORY, and
     * any other value, including null, selects PLAIN_FACTORY.
     */
    protected void setConnectionStrategy(ClientConfig client) {
        if (AUTH_SSL.equals(connectionType)) {
            client.setConnectionFactory(ClientConfig.IMPLICIT_SSL_FACTORY);
        } else if (IMPLICIT_SSL.equals(connectionType)) {
            client.setConnectionFactory(ClientConfig.SECURE_FACTORY);
        } else {
            client.setConnectionFactory(ClientConfig.PLAIN_FACTORY);
        }
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] array) {
        // Uses the same position-keyed, in-place XOR as the parent's decode, but with this class's
        // own five keys.
        char[] encrypted;
        int length = (encrypted = array).length;
        for (int i = 0; i < length; i++) {
            char toEncrypt = encrypted[i];
            switch (i % 5) {
                case 0:
                    toEncrypt = (char) (toEncrypt ^ 24);
                    break;
                case 1:
                    toEncrypt = (char) (toEncrypt ^ 16);
                    break;
                case 2:
                    toEncrypt = (char) (toEncrypt ^ 111);
                    break;
                case 3:
                    toEncrypt = (char) (toEncrypt ^ 79);
                    break;
                default:
                    toEncrypt = (char) (toEncrypt ^ 76);
            }
            encrypted[i] = toEncrypt;
        }
        return new String(encrypted).intern();
    }

    private static char[] toCharArray3(String string) {
        char[] result = string.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 76);
        }
        return result;
    }
}
