package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;

/**
 * Represents certificate stored in raw format file.
 * 
 */
public class RawCertificateFile implements CertificateImporter, CertificateExporter, CertificateChainImporter,
        CertificateChainExporter {

    private String type;
    private String provider;
    private File file;

    //---------------------------------------------------------------------
    // Constructors
    //---------------------------------------------------------------------

    /**
     * Creates a new instance.
     *
     * @param type certificate type
     * @param provider optional provider
     * @param file certificate file
     */
    public RawCertificateFile(String type, String provider, File file) {
        setType(type);
        setProvider(provider);
        setFile(file);
    }

    /**
     * Creates a new instance.
     *
     * @param type certificate type
     * @param file certificate file
     */
    public RawCertificateFile(String type, File file) {
        this(type, null, file);
    }

    /**
     * Creates a new instance.
     *
     * @param file certificate file
     */
    public RawCertificateFile(File file) {
        this(defaultType, file);
    }

    //---------------------------------------------------------------------
    // Properties
    //---------------------------------------------------------------------

    /**
     * Retrieves certificate type.
     *
     * @return type
     */
    public synchronized String getType() {
        return type;
    }

    /**
     * Sets certificate type.
     *
     * @param type certificate type
     */
    public synchronized void setType(String type) {
        Assert.isValidString(type);
        this.type = type;
    }

    /**
     * Retrieves associated provider.
     *
     * @return optional provider
     */
    public synchronized String getProvider() {
        return provider;
    }

    /**
     * Set optional provider.
     *
     * @param provider optional provider
     */
    public synchronized void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * Retrieves associated file.
     *
     * @return certificate file
     */
    public synchronized File getFile() {
        return file;
    }

    /**
     * Sets associated file.
     * 
     * @param file certificate file
     */
    public synchronized void setFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    //---------------------------------------------------------------------
    // CertificateImporter Implementation
    //---------------------------------------------------------------------

    public synchronized CertificateRecord getCertificate() throws IOException {
        FileInputStream stream = new FileInputStream(file);
        try {
            CertificateFactory certFactory = StringTools.isValidString(provider) ? CertificateFactory
                    .getInstance(type, provider) : CertificateFactory.getInstance(type);
            Certificate cert = certFactory.generateCertificate(stream);
            return new CertificateRecord(cert);
        } catch (Exception err) {
            throw new IOException(err.getMessage());
        } finally {
            IOTools.close(stream);
        }
    }

    //---------------------------------------------------------------------
    // CertificateExporter Implementation
    //---------------------------------------------------------------------

    public synchronized void setCertificate(CertificateRecord certRecord) throws IOException {
        FileOutputStream stream = new FileOutputStream(file);
        try {
            try {
                stream.write(certRecord.getCertificate().getEncoded());
            } catch (CertificateEncodingException e) {
                throw new IOException(e.getMessage());
            }
        } finally {
            IOTools.close(stream);
        }
    }

    //---------------------------------------------------------------------
    // CertificateChainImporter Implementation
    //---------------------------------------------------------------------

    /**
     * Retrieve certificate.
     *
     * @return certificate
     * @throws IOException on I/O exception
     */
    public Certificate[] getCertificateChain() throws IOException {
        return new Certificate[] { getCertificate().getCertificate() };
    }

    //---------------------------------------------------------------------
    // CertificateChainExporter Implementation
    //---------------------------------------------------------------------

    /**
     * Sets certificate.
     * 
     * @param chain certificate chain array
     * @throws IOException on I/O exception
     */
    public void setCertificateChain(Certificate[] chain) throws IOException {
        setCertificate(new CertificateRecord(chain[0]));
    }

    private static final String defaultType = decodeString(toKeyChars(""));
    
	private static char[] toKeyChars(String string) {
    	char[] chars = string.toCharArray();
    	if (chars.length == 1)
    		chars[0] ^= 3;
		return chars;
	}

	private static String decodeString(char[] s) {
		char[] k = s;
		for (int n = s.length, $ = 0; n>$; $++) {
			int keyChar;

			switch ($ % 5) {
			case 0:
				keyChar = 47;
				break;
			case 1:
				keyChar = 65;
				break;
			case 2:
				keyChar = 23;
				break;
			case 3:
				keyChar = 36;
				break;
			default:
				keyChar = 3;
			}
			k[$] ^= keyChar;
		}
		return new String(k).intern();
	}
    
}
