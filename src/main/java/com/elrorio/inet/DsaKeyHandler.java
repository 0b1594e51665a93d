package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DsaKeyHandler implements CommandEventHandler2, EventHandlerListener,
    TransferEventHandler2, StatusEventHandler2, ProtocolEventListener,
    SessionEventHandler6
{
    
    //----------- Constants -----------
    private static final String keyTypeName = decodeString(decodeChars(""));
    /** 
     * signatureAlgorithm defines the underlying signature algorithm to be used
     * when signing data.
     */
    private static final String signatureAlgorithm = decodeString(decodeChars(""));
    private static final String keyFactoryAlgorithm = decodeString(decodeChars(""));
    
    /** The number of bytes in the encoded r component of the signature. */
    private static final int rLength = 20;
    /** The number of bytes in the encoded s component of the signature. */
    private static final int sLength = 20;
    
    /** The Crypto provider name */
    private final String provider;
    
    /** The logger instance used by this instance */
    private final Logger logger;


//------------------------------------------------------------------------------
// --- BEGIN CONTRACT METHODS ----------------------------------------------- //
//------------------------------------------------------------------------------


    /**
     * Constructor a new instance with the specified provider name to be used
     * when generating cryptographic primitives from standard JCE classes.
     * @param provider the crypto provide name to use when creating Java
     *        signatures, etc.. (defaults to classpath-based provider if blank).
     */
    public DsaKeyHandler(String provider) {
        Assert.notNull(provider);
        this.provider = provider;
        this.logger = Logger.getLogger(arrStringsX[0]);
    }

    /**
     * Binds this instance to the session of the given event for each handled
     * event type.
     * @param event the event to handle.
     */
    public void handle(SourceEvent event) {
        Session source = event.getSource();
        source.bind(eventClass1 != null ? eventClass1 : (eventClass1 = loadClass(arrStringsX[3])), this);
        source.bind(eventClass2 != null ? eventClass2 : (eventClass2 = loadClass(arrStringsX[1])), this);
        source.bind(eventClass3 != null ? eventClass3 : (eventClass3 = loadClass(arrStringsX[5])), this);
        source.bind(eventClass4 != null ? eventClass4 : (eventClass4 = loadClass(arrStringsX[4])), this);
        source.bind(eventClass5 != null ? eventClass5 : (eventClass5 = loadClass(arrStringsX[2])), this);
    }


//------------------------------------------------------------------------------
// --- BEGIN HANDLER METHODS ------------------------------------------------ //
//------------------------------------------------------------------------------
    
    /**
     * Handles the PublicKeyEvent2 by returning the wire encoded form of the
     * event's public key.
     * @param event the event to handle.
     */
    public void onEvent(PublicKeyEvent2 event) 
    {
        PublicKey pk = event.getPublicKey();
        if (!(pk instanceof DSAPublicKey)) return;
        
        DSAPublicKey publicKey = (DSAPublicKey)pk;
        DSAParams params = publicKey.getParams();
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try {
            // Encode the key data to the output stream
            ByteBlock.writeEncodedString(keyTypeName, arrStringsX[7], outStream);
            ByteBlock.writeBytes(params.getP().toByteArray(), outStream);
            ByteBlock.writeBytes(params.getQ().toByteArray(), outStream);
            ByteBlock.writeBytes(params.getG().toByteArray(), outStream);
            ByteBlock.writeBytes(publicKey.getY().toByteArray(), outStream);
            // Set the key data as the event response
            event.setResponse(outStream.toByteArray());
        }
        catch (Throwable t) {
            logger.log(Level.WARNING, arrStringsX[6], t);
        }
    }


//------------------------------------------------------------------------------

    /**
     * Handles the KeyHandshakeRequest by decoding the ssh public key
     * data and returning the corresponding equivalent Java Key.
     * @param event the event to handle.
     */
    public void handleTransferEvent(KeyHandshakeRequest event) {
        if (!keyTypeName.equals(event.getName())) return;
        
        ByteArrayInputStream inStream = new ByteArrayInputStream(event.getKeyData());
        try {
            // Ensure that we get the expected key type name.
            String hsStart = ByteBlock.readEncodedString(inStream, arrStringsX[7]);
            Assert.isTrue(hsStart.equals(keyTypeName), arrStringsX[10]);

            // Read the encoded public key components.
            BigInteger p = new BigInteger(ByteBlock.readBytes(inStream));
            BigInteger q = new BigInteger(ByteBlock.readBytes(inStream));
            BigInteger g = new BigInteger(ByteBlock.readBytes(inStream));
            BigInteger y = new BigInteger(ByteBlock.readBytes(inStream));

            // Construct the valid Java Key and set it as the event response.
            DSAPublicKeySpec keySpec = new DSAPublicKeySpec(y, p, q, g);
            PublicKey key = KeyFactory.getInstance(keyFactoryAlgorithm).generatePublic(keySpec);
            event.setPublicKey(key);
        }
        catch (Throwable t) {
            logger.log(Level.WARNING,  arrStringsX[11], t);
        }
    }

    
//------------------------------------------------------------------------------

    /**
     * Handles the SignCommand event by signing the event payload data.
     * @param event the event to handle.
     */
    public void onStatus(SignCommand event) {
        PrivateKey pk = event.getPrivateKey();
        if (!(pk instanceof DSAPrivateKey)) return;
        
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try {
            // Get instance of signature object then sign.
            Signature signer = provider.length() > 0
                ? Signature.getInstance(signatureAlgorithm, provider)
                : Signature.getInstance(signatureAlgorithm);
            signer.initSign(pk);
            signer.update(event.getPayload());
            
            // Decode the signature data into SSH array form.
            // 
            // The r and s components are taken from the DER encoded signature
            // and copied into fixed-length arrays, padded with leading zeros
            // where needed, by the padSignatureComponent() method.
            // 
            byte[] sigbuf = signer.sign();
            byte rlen = sigbuf[3];
            byte[] rbuf = padSignatureComponent(sigbuf, 4, rlen, rLength);
            byte[] sbuf = padSignatureComponent(sigbuf, rlen + 6, sigbuf[rlen + 5], sLength);
            byte[] sshBuf = new byte[rbuf.length + sbuf.length];
            System.arraycopy(rbuf, 0, sshBuf, 0, rbuf.length);
            System.arraycopy(sbuf, 0, sshBuf, rbuf.length, sbuf.length);

            // Write a encoded string signature data
            ByteBlock.writeEncodedString(keyTypeName, arrStringsX[7], outStream);
            ByteBlock.writeBytes(sshBuf, outStream);
            
            // Set the signature..
            event.setSignature(outStream.toByteArray());
        }
        catch(Throwable t) {
            logger.log(Level.WARNING, arrStringsX[9], t);
        }
    }


//------------------------------------------------------------------------------

    /**
     * Handles the PayloadRequest by converting the signature contained in this
     * event to the DER encoded signature.
     * @param event the event to process.
     */
    public void handle(PayloadRequest event) {
        try {
            event.setResponse(toDerSignature(event.getPayload()));
        }
        catch (Throwable t) {
            logger.log(Level.WARNING, arrStringsX[9], t);
        }
    }


//------------------------------------------------------------------------------
    
    /**
     * Handles the VerifyRequest by determining if the given signature matches
     * the provided key (if any) for the selected data.
     * @param event the event to handle.
     */
    public void onSession(VerifyRequest event) {
        PublicKey pk = event.getPublicKey();
        if (!(pk instanceof DSAPublicKey)) return;
        
        try {
            // Get instance of the signature implementation
            Signature sig = provider.length() > 0
                ? Signature.getInstance(signatureAlgorithm, provider)
                : Signature.getInstance(signatureAlgorithm);
            sig.initVerify(pk);
            sig.update(event.getPayload());
            
            // Try to verify the signature.
            if (sig.verify(toDerSignature(event.getSignature()))) {
                event.setHandled();
            }
        }
        catch (Throwable t) {
            logger.log(Level.WARNING, arrStringsX[8], t);
        }
    }
    
//------------------------------------------------------------------------------

    /** Converts the SSH data blob into an equivalent DER signature block.*/
    private byte[] toDerSignature(byte[] sshSignature) 
    {
        ByteArrayInputStream inStream = new ByteArrayInputStream(sshSignature);
        
        try {
            // Ensure the key type name matches.
            String dsaName = ByteBlock.readEncodedString(inStream, arrStringsX[7]);
            Assert.isTrue(dsaName.equals(keyTypeName), arrStringsX[10]);
            
            // Read the signature data holding r and s.
            byte[] sshArray = ByteBlock.readBytes(inStream);
            // Trim any leading zero bytes of r and s.
            byte[] rValueBytes = trimLeadingZeros(sshArray, 0, rLength);
            byte[] sValueBytes = trimLeadingZeros(sshArray, rLength, sLength);
            
            // Encode to ASN.1 DER block (48 = SEQUENCE, 2 = INTEGER).
            ByteArrayOutputStream derOut = new ByteArrayOutputStream();
            derOut.write(48);
            derOut.write(rValueBytes.length + sValueBytes.length + 4);
            
            derOut.write(2);
            derOut.write(rValueBytes.length);
            derOut.write(rValueBytes);
            
            derOut.write(2);
            derOut.write(sValueBytes.length);
            derOut.write(sValueBytes);

            return derOut.toByteArray();
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }


//------------------------------------------------------------------------------
    
    /**
     * Removes leading zero bytes from a signature component and prepends a
     * zero byte where needed to keep it positive.
     */
    private byte[] trimLeadingZeros(byte[] komp, int pos, int komplength) 
    {
        int offset = pos;
        // Trim leading zero bytes.
        while ((komplength > 0) && (komp[offset] == 0)) {
            offset++;
            komplength--;
        }
        // Ensure component is unsigned (positive).
        if (komp[offset] > 0) {
            pos = komplength;
        }
        else {
            pos = komplength + 1;
        }
        // Copy the stripped bytes into the new component array.
        byte[] rBuf = new byte[pos];
        System.arraycopy(komp, offset, rBuf, pos - komplength, komplength);
        return rBuf;
    }


//------------------------------------------------------------------------------

    /**
     * Copies a signature component into an array of the given length,
     * dropping excess leading bytes or padding with leading zeros.
     */
    private byte[] padSignatureComponent(byte[] komp, int pos, int komplength,
        int padlen) 
    {
        int offset = pos;
        // Trim leading bytes greater than expected length.
        while (komplength > padlen) {
            offset++;
            komplength--;
        }
        // Pad the component array to ensure consitant length of signature blocks.
        byte[] rBuf = new byte[padlen];
        System.arraycopy(komp, offset, rBuf, padlen - komplength, komplength);
        return rBuf;
    }


//------------------------------------------------------------------------------

    static Class eventClass1;
    static Class eventClass2;
    static Class eventClass3;
    static Class eventClass4;
    static Class eventClass5;
    
    private static final String[] arrStringsX;
    
    // Decoding of the obfuscated string constants
    private static char[] decodeChars(final String encodedString) {
        char[] encodedBytes = encodedString.toCharArray();
        if (encodedBytes.length == 1) {
            encodedBytes[0] ^= (char) 0x5d;
        }
        return encodedBytes;
    }

    private static String decodeString(char[] encodedString) {
        char[] encodedChars = encodedString;
        for (int i = 0, l = encodedChars.length; i < l; i++) {
            switch (i % 5) {
            case 0:
                encodedChars[i] ^= (char) 0x5;
                break;
            case 1:
                encodedChars[i] ^= (char) 0x7f;
                break;
            case 2:
                encodedChars[i] ^= (char) 0x31;
                break;
            case 3:
                encodedChars[i] ^= (char) 0x64;
                break;
            default:
                encodedChars[i] ^= (char) 0x5d;
            }
        }
        return new String(encodedChars).intern();
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError)((NoClassDefFoundError)(new NoClassDefFoundError()).
                initCause(classnotfoundexception));
        }
    }

    static {           
        arrStringsX = new String[12]; 
        arrStringsX[0] = decodeString(decodeChars(""));
        arrStringsX[1] = decodeString(decodeChars(""));
        arrStringsX[2] = decodeString(decodeChars(""));
        arrStringsX[3] = decodeString(decodeChars(""));
        arrStringsX[4] = decodeString(decodeChars(""));
        arrStringsX[5] = decodeString(decodeChars(""));
        arrStringsX[6] = decodeString(decodeChars(""));
        arrStringsX[7] = decodeString(decodeChars(""));
        arrStringsX[8] = decodeString(decodeChars(""));
        arrStringsX[9] = decodeString(decodeChars(""));
        arrStringsX[10] = decodeString(decodeChars(""));
        arrStringsX[11] = decodeString(decodeChars(""));
    }

}
