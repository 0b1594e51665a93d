/*
 * Answers CreateResourceRequest events for SftpResourceDescriptor by building an FtpClient,
 * connecting it and wrapping it in a FileTransferResource. The constructor binds the factory to
 * the event context. handle then runs descriptor → getFileTransfer (connection options, optional
 * key pair from getKeyPair, timeout, debug logging from setupLogging) → connect → setResource. Any
 * Throwable on that path is logged, the client's debug stream is closed by closeLogging, and the
 * request receives a CreationException instead of a resource.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.FileClientApi;
import com.elrorio.FtpClient;
import com.elrorio.inet.io.ConnectionOptions;
import com.elrorio.inet.mft.common.KeyEntryBuilder;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.NullOutputStream;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.CreateResourceRequest;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SftpResourceFactory implements CreateResourceRequest.Handler {

    private final EventContext context;
    private final Logger       logger;

    /**
     * Indices in use: 0 is the connection-failure log message, 1 the logger name, 3 and 4 the
     * directory assertion messages, 5 the temp-file suffix and 6 the logging-setup failure
     * message.
     */
    private static final String[] strings = {decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    /**
     * Returns the log directory, creating it when it is absent; mkdirs() || exists() also accepts
     * a directory created by someone else between the check and the call. An existing path must
     * always be a directory, but a freshly created one is checked only when
     * SftpResourceDescriptor.skipDirectoryCheck is true.
     */
    private File createDirectory(String logDirectory) {
        File file = new File(logDirectory);
        if (!file.exists()) {
            Assert.isTrue(file.mkdirs() || file.exists(), strings[3]);
            if (SftpResourceDescriptor.skipDirectoryCheck) {
                Assert.isTrue(file.isDirectory(), strings[4]);
            }
        }else{
            Assert.isTrue(file.isDirectory(), strings[4]);
        }
        return file;
    }

    /**
     * Registers this instance with the context as a CreateResourceRequest handler during
     * construction, so a built factory is live at once.
     */
    public SftpResourceFactory(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.logger = Logger.getLogger(strings[1]);
        this.context.bind(CreateResourceRequest.class, this);
    }

   public void handle(CreateResourceRequest createResourceRequest) {

       ResourceDescriptor descriptor = createResourceRequest.getDescriptor();
       // A descriptor of any other type leaves the request untouched: neither a resource nor an
       // error is set.
       if (!(descriptor instanceof SftpResourceDescriptor)) {
           return;
       }

       SftpResourceDescriptor sftpDescriptor = (SftpResourceDescriptor)descriptor;
       // Declared outside the try so the catch can still close its debug stream; it stays null
       // when getFileTransfer throws, and closeLogging skips null.
       FileClientApi fileClient = null;
       try {
           fileClient = getFileTransfer(sftpDescriptor);

           // Connecting before the resource is created means a request only ever receives a client
           // whose connect call succeeded.
           fileClient.connect();

           FileTransferResource resource = new FileTransferResource(descriptor, fileClient);
           createResourceRequest.setResource(resource);
       } catch (Throwable e) {
           logger.log(Level.WARNING, strings[0], e);
           closeLogging(fileClient);
           createResourceRequest.setError(new CreateResourceRequest.CreationException(e));
       }
   }

   private FileClientApi getFileTransfer(SftpResourceDescriptor sftpDescriptor) throws Exception{
       ConnectionOptions connectionOptions = new ConnectionOptions(sftpDescriptor.getHost(), sftpDescriptor.getPort(), sftpDescriptor.getUsername(), sftpDescriptor.getPassword());
       String key = sftpDescriptor.getKey();
       // A key pair is attached only when the descriptor names a key; otherwise the options carry
       // just host, port, username and password.
       if (StringTools.isValidString(key)) {
           connectionOptions.setKeyPair(getKeyPair(key));
       }
       FtpClient fileTransfer = new FtpClient(connectionOptions);
       // The long timeout is narrowed to int by this cast.
       fileTransfer.setTimeout((int)sftpDescriptor.getTimeout());
       setupLogging(fileTransfer, sftpDescriptor);

       return fileTransfer;
   }

   /**
    * Loads the key entry named by key through the event context and pairs the public key of the
    * first certificate in its chain with its private key; an empty chain raises
    * ArrayIndexOutOfBoundsException, which handle catches.
    */
   private KeyPair getKeyPair(String key) throws HandleException {

       KeyEntryBuilder builder = new KeyEntryBuilder(context, key).load();
       PublicKey publicKey = builder.getCertificateChain()[0].getPublicKey();
       PrivateKey privateKey = builder.getPrivateKey();

       return new KeyPair(publicKey, privateKey);
   }


   /**
    * Synchronized, so concurrent requests on this factory create directories and temp files one at
    * a time. Without a log directory the client gets a discarding stream with debug off; otherwise
    * each client writes to its own new temp file.
    */
   private synchronized void setupLogging(FileClientApi fileTransfer, SftpResourceDescriptor sftpDescriptor) {
       String logDirectory = sftpDescriptor.getLogDirectory();
       if (!StringTools.isValidString(logDirectory)) {
           fileTransfer.setDebugStream(new PrintStream(new NullOutputStream()));
           fileTransfer.setDebug(false);
           return;
       }

      try {
           File file = createDirectory(logDirectory);
           // File.createTempFile needs a prefix of at least three characters, so a host such as
           // "ab" throws IllegalArgumentException here; the catch below logs it and the client's
           // debug stream stays unset.
           File temp = File.createTempFile((new StringBuffer()).append(sftpDescriptor.getHost()).append("").toString(), strings[5], file);
           fileTransfer.setDebugStream(new PrintStream(new FileOutputStream(temp)));
           fileTransfer.setDebug(true);
      } catch (Throwable e) {
           // Logging-setup failures are only logged; they never stop the connection attempt in
           // handle.
           logger.log(Level.WARNING, strings[6], e);
      }
   }

   /**
    * Closes whichever debug stream the client holds, including the discarding one; a null client
    * or a null stream is skipped.
    */
   private void closeLogging(FileClientApi fileClient) {
        if (fileClient != null && fileClient.getDebugStream() != null) {
            IOTools.close(fileClient.getDebugStream());
        }
    }

    // Restores the masked string constants.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x28;
        }
        return chars;
    }

    /**
     * Same position-cyclic XOR as the descriptor classes but with this class's own five masks; for
     * example, index 3 uses mask 54.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 55;
                    break;
                case 1:
                    mask = 121;
                    break;
                case 2:
                    mask = 100;
                    break;
                case 3:
                    mask = 54;
                    break;
                default:
                    mask = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

}
