/*
 * Builds FTP resources in answer to create-resource requests published on an event context. The
 * constructor registers the factory as the handler for the request class, which it looks up by
 * name and caches in a static field. handle ignores requests whose descriptor is not an
 * FtpResourceDescriptor. Otherwise it picks one of three client kinds by comparing the connection
 * type with constant strings, applies the timeout and debug logging, connects, and sets a
 * FileTransferResource on the request. Any failure is logged, the client's debug stream is closed,
 * and a CreationException is set on the request instead.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.FileClient;
import com.elrorio.FileClientApi;
import com.elrorio.FtpException;
import com.elrorio.SecureFileClient;
import com.elrorio.ExtendedSession;
import com.elrorio.inet.mft.common.KeyEntryBuilder;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.KeyStoreTools;
import com.elrorio.util.NullOutputStream;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.CreateResourceRequest;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FtpResourceFactory implements CreateResourceRequest.Handler {

    /**
     * Used both to register this handler and to load key entries in getKeyStore.
     */
    private final EventContext context;
    private final Logger logger;

    /**
     * Decoded once when the class loads; they serve as the logger name, the request class name,
     * log and check messages, the log file suffix and the three connection-type values.
     */
    private static final String[] strings = {decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask(""))};

    public FtpResourceFactory(EventContext aContext) {
        Assert.notNull(aContext);

        context = aContext;
        logger = Logger.getLogger(strings[0]);

        // The request class is resolved only on first construction and reused afterwards; if it
        // cannot be found, classForName throws NoClassDefFoundError.
        context.bind(
                null == cachedCreateRequestClass ?
                        cachedCreateRequestClass = classForName(strings[1]) : cachedCreateRequestClass, this);
    }

    public void handle(CreateResourceRequest aContainerEvent) {

        ResourceDescriptor anyDescriptor = aContainerEvent.getDescriptor();

        // Requests for other descriptor types are returned with neither a resource nor an error
        // set.
        if (!(anyDescriptor instanceof FtpResourceDescriptor)) {
            return;
        }

        // Declared outside the try so the catch can close the debug stream of a client that was
        // built but failed to connect.
        FileClientApi tempFileTransfer = null;
        try {
            tempFileTransfer = getFileTransfer((FtpResourceDescriptor) anyDescriptor);
            // connect runs only after getFileTransfer has applied the timeout and debug stream, so
            // both are in effect for the connection attempt.
            tempFileTransfer.connect();
            aContainerEvent.setResource(
                    new FileTransferResource(anyDescriptor, tempFileTransfer));
        } catch (Throwable ex) {
            logger.log(Level.WARNING, strings[2], ex);
            closeLogging(tempFileTransfer);

            aContainerEvent.setError(new CreateResourceRequest.CreationException(ex));
        }
    }

    private FileClientApi getFileTransfer(FtpResourceDescriptor rd) throws Exception {
        FileClientApi transfer;

        String resourceType = rd.getConnectionType();

        if (strings[10].equals(resourceType)) {

            transfer = createRegularTransfer(rd);
            
            if (!SftpResourceDescriptor.skipDirectoryCheck) {
                // The cast keeps only the low 32 bits, so a timeout of 3000000000 becomes
                // -1294967296.
                transfer.setTimeout((int) rd.getTimeout());
                setupLogging(transfer, rd);

                return transfer;
            }
        }

        if (strings[8].equals(resourceType)) {

            transfer = createExplicitSslTransfer(rd);
            
            if (!SftpResourceDescriptor.skipDirectoryCheck) {
                transfer.setTimeout((int) rd.getTimeout());
                setupLogging(transfer, rd);

                return transfer;
            }
        }

        if (strings[9].equals(resourceType)) {

            transfer = createImplicitSslTransfer(rd);

            if (!SftpResourceDescriptor.skipDirectoryCheck) {
                transfer.setTimeout((int) rd.getTimeout());
                setupLogging(transfer, rd);

                return transfer;
            }
        }

        // Reached when the type matches none of the three strings; the message is followed by the
        // offending type.
        throw new FtpException(strings[7] + resourceType);
    }

    private FileClientApi createImplicitSslTransfer(FtpResourceDescriptor rd) throws Exception {
        SecureFileClient secureFileClient = new SecureFileClient(rd.getHost(), rd.getUsername(), rd.getPassword(),
                rd.getPort());

        // A key store is attached only when the descriptor names a key alias, with an empty
        // password to match the one used in getKeyStore.
        if (StringTools.isValidString(rd.getKey())) {
            secureFileClient.setKeyStore(getKeyStore(rd.getKey()), "");
        }
        return secureFileClient;
    }

    private FileClientApi createExplicitSslTransfer(FtpResourceDescriptor rd) throws Exception {
        // The explicit-SSL path uses FileClient and can take a key store, while the regular path
        // uses ExtendedSession and takes none.
        FileClient regularTransfer = new FileClient(rd.getHost(), rd.getUsername(), rd.getPassword(),
                rd.getPort());

        if (StringTools.isValidString(rd.getKey())) {
            regularTransfer.setKeyStore(getKeyStore(rd.getKey()), "");
        }
        return regularTransfer;
    }

    private FileClientApi createRegularTransfer(FtpResourceDescriptor rd) {
        return new ExtendedSession(rd.getHost(), rd.getUsername(), rd.getPassword(),
                rd.getPort());
    }


    private KeyStore getKeyStore(String key) throws HandleException, KeyStoreException {
        // Loads the private key and certificate chain stored under the alias on this factory's
        // event context.
        KeyEntryBuilder entryBuilder = new KeyEntryBuilder(context, key).load();

        KeyStore keyStore = KeyStoreTools.createNew();
        // The entry is stored under the same alias with an empty password, the same empty password
        // that the create methods pass to setKeyStore.
        keyStore.setKeyEntry(key, entryBuilder.getPrivateKey(), new char[0], entryBuilder.getCertificateChain());

        return keyStore;
    }

    /**
     * Sets up logging on the file transfer, if applicable. This will set the PrintStream on the file transfer if
     * a valid log directory is specified. Otherwise, the PrintStream will be set to a null output stream, and
     * debug mode will be turned off on the file transfer.
     */
    private synchronized void setupLogging(FileClientApi transfer, FtpResourceDescriptor descriptor) {

        String directoryPath = descriptor.getLogDirectory();

        if (!StringTools.isValidString(directoryPath)) {
            transfer.setDebugStream(new PrintStream(new NullOutputStream()));
            transfer.setDebug(false);
            return;
        }

        try {
            File includeDir = createDirectory(directoryPath);
            // The host string is the temp-file prefix, and File.createTempFile needs at least
            // three characters, so a host such as "ab" throws IllegalArgumentException; a null
            // host becomes "null" through the concatenation.
            File logFile = File.createTempFile(descriptor.getHost() + "", strings[4], includeDir);
            transfer.setDebugStream(new PrintStream(new FileOutputStream(logFile)));
            transfer.setDebug(true);
        } catch (Throwable ex) {
            // The failure is only logged, so the connection still goes ahead without a log file.
            logger.log(Level.WARNING, strings[3], ex);
        }
    }

    private void closeLogging(FileClientApi transfer) {

        // The null check covers failures in getFileTransfer before any client was assigned.
        if (null == transfer || null == transfer.getDebugStream())
            return;

        IOTools.close(transfer.getDebugStream());
    }

    private File createDirectory(String path) {

        File dir = new File(path);

        if (!dir.exists()) {
            // Accepting an existing directory when mkdirs returns false covers a directory created
            // by someone else between the exists check and mkdirs.
            Assert.isTrue(dir.mkdirs() || dir.exists(), strings[5]);
            if (!SftpResourceDescriptor.skipDirectoryCheck) return dir;
        }

        // An existing path that is a regular file fails this check.
        Assert.isTrue(dir.isDirectory(), strings[6]);
        return dir;
    }

    /**
     * Filled lazily by the first constructor call and shared by every later instance.
     */
    private static Class cachedCreateRequestClass;

    private static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrows the checked exception as an error that carries the original cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * First step of decoding an obfuscated string constant.
     */
    private static char[] unmask(String s) {
        // Only a one-character input gets an extra XOR with a fixed value; empty or longer inputs
        // pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4b;
        }
        return chars;
    }

    /**
     * Second step of decoding an obfuscated string constant: XOR with a rotating key.
     */
    private static String decode(char[] chars) {
        // Each character is XORed with a key chosen by its index modulo 5, and the decoded string
        // is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
