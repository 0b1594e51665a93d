/*
 * Answers a CertificateRequestEvent by building a PKCS#10 certification request with Bouncy Castle
 * and writing it as Base64 text to the event's output path. The constructor binds the handler in
 * the event context under a class looked up by name. destroy unbinds it under the same class, so
 * the two calls must be paired. onServiceEvent never throws: any failure becomes the event's
 * error. The string table and the two signature algorithm names are built once in the static
 * initializer.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.Destroyable;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;

import java.io.File;
import java.security.KeyPair;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.PKCS10CertificationRequest;

class CertificateRequestHandler
    implements ServiceEventHandler2, Destroyable
{

    public CertificateRequestHandler(EventContext eventContext)
    {
        Assert.notNull(eventContext);
        this.context = eventContext;
        // handlerClass is looked up on first use and then reused by destroy. loadClass turns a
        // missing class into NoClassDefFoundError.
        this.context.bind(handlerClass != null ? handlerClass : (handlerClass = loadClass(strings[2])), this);
    }

    public void onServiceEvent(CertificateRequestEvent event)
    {
        try
        {
            String str = buildCertificationRequest(event.getSubject(), event.getKeyPair());
            IOTools.writeFile(new File(event.getOutputPath()), str, strings[0]);
            // Success is marked only after the file write returns, so a failure while building or
            // while writing skips this line and goes to setError.
            event.setHandled();
        }
        catch(Throwable e)
        {
            // Catching Throwable sends every failure, errors included, to setError, which marks
            // the event handled; dispatch then rethrows it as a HandleException.
            event.setError(e);
        }
    }

    public void destroy()
    {
        this.context.unbind(handlerClass != null ? handlerClass : (handlerClass = loadClass(strings[2])), this);
    }

    private String buildCertificationRequest(String subject, KeyPair keyPair)
        throws Exception
    {
        X500Principal principal = new X500Principal(subject);
        // The private key signs the request. The signature algorithm follows the public key's
        // algorithm, and the null attributes argument leaves the request with no extra attributes.
        PKCS10CertificationRequest csr = new PKCS10CertificationRequest(selectAlgorithmName(keyPair), principal, keyPair.getPublic(), null, keyPair.getPrivate());
        byte encoded[] = csr.getEncoded();
        // The text is laid out in this order: strings[5], then the Base64 of the DER bytes, then
        // strings[4] and strings[3].
        StringBuffer buffer = new StringBuffer(strings[5]);
        buffer.append(Base64Format.formatData(encoded)).append(strings[4]);
        buffer.append(strings[3]);
        return buffer.toString();
    }

    private String selectAlgorithmName(KeyPair keyPair)
    {
        String algorithm = keyPair.getPublic().getAlgorithm();
        // The match ignores case. Any other key algorithm gets fallbackSignatureAlgorithm.
        if(algorithm.equalsIgnoreCase(strings[1]))
            return primarySignatureAlgorithm;
        else
            return fallbackSignatureAlgorithm;
    }

    private final EventContext context;
    private static final String primarySignatureAlgorithm;
    private static final String fallbackSignatureAlgorithm;
    static Class handlerClass;
    private static final String strings[];

    static 
    {
        // Each index has one use: 0 is the third argument of the file write, 1 the key algorithm
        // to match, 2 the handler class name, and 3 to 5 the pieces of the request text.
        strings = (new String[] {
            decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray(""))
        });
        primarySignatureAlgorithm = decodeString(toCharArray(""));
        fallbackSignatureAlgorithm = decodeString(toCharArray(""));
    }

    static Class loadClass(String x0) {
        try {
        return Class.forName(x0);
        } catch(java.lang.ClassNotFoundException x1) {
            // Wraps the checked lookup failure so callers need not declare it, and keeps the
            // original exception as the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x1);
        }
    }

    private static char[] toCharArray(String s)
    {
        char ac[] = s.toCharArray();
        // A one-character input gets this extra XOR. Combined with decodeString's position-0 key,
        // its net key is 0x49 ^ 0x01 = 0x48.
        if(ac.length == 1)
            ac[0] = (char)(ac[0] ^ 0x49);
        return ac;
    }

    // XOR-decodes an obfuscated string constant with a five-character key
    private static String decodeString(char ac[])
    {
        for(int i = 0; i < ac.length; i++)
            switch(i % 5)
            {
            case 0:
                ac[i] = (char)(ac[i] ^ 1);
                break;

            case 1:
                ac[i] = (char)(ac[i] ^ 0x60);
                break;

            case 2:
                ac[i] = (char)(ac[i] ^ 0x54);
                break;

            case 3:
                ac[i] = (char)(ac[i] ^ 0x39);
                break;

            default:
                ac[i] = (char)(ac[i] ^ 0x49);
                break;
            }

        return (new String(ac)).intern();
    }
}
