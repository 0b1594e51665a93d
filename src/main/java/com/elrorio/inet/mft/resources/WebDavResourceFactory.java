/*
 * Answers CreateResourceRequest events for WebDavResourceDescriptor by building an Uploader,
 * connecting it and wrapping it in a WebDavTransferResource. handle runs descriptor →
 * getFileTransfer (URL from createUrl, login from username plus domain, debug logging from
 * setupLogging) → connect → setResource. Any Throwable is logged, the debug stream is closed, and
 * a CreationException is set on the request. Log directories follow the same rules as in
 * SftpResourceFactory, including the static SftpResourceDescriptor.skipDirectoryCheck flag.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.FileClientApi;
import com.elrorio.Uploader;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.NullOutputStream;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.CreateResourceRequest;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WebDavResourceFactory implements CreateResourceRequest.Handler {

    private final EventContext context;
    private final Logger       logger;

    /**
     * Indices in use: 0 is the connection-failure message, 2 the logger name, 3 and 4 the plain
     * and SSL URL schemes, 5 and 6 the directory assertion messages, 7 the temp-file suffix and 8
     * the logging-failure message.
     */
    private static final String[] strings = {decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare(""))};

    /**
     * An existing path must be a directory, while a newly created one is checked only when the
     * shared SFTP flag is true; mkdirs() || exists() tolerates a directory created concurrently.
     */
    private File createDirectory(String logDirectory) {
        File file = new File(logDirectory);
        if (!file.exists()) {
            Assert.isTrue(file.mkdirs() || file.exists(), strings[5]);
            if (SftpResourceDescriptor.skipDirectoryCheck) {
                Assert.isTrue(file.isDirectory(), strings[6]);
            }
        }else{
            Assert.isTrue(file.isDirectory(), strings[6]);
        }
        return file;
    }

    /**
     * Binds this instance as a CreateResourceRequest handler during construction.
     */
    public WebDavResourceFactory(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.logger = Logger.getLogger(strings[2]);
        this.context.bind(CreateResourceRequest.class, this);
    }

   public void handle(CreateResourceRequest createResourceRequest) {

       ResourceDescriptor descriptor = createResourceRequest.getDescriptor();
       // Any other descriptor type leaves the request untouched.
       if (!(descriptor instanceof WebDavResourceDescriptor)) {
           return;
       }

       WebDavResourceDescriptor webDavDescriptor = (WebDavResourceDescriptor)descriptor;
       // Declared outside the try so the catch can close its debug stream; it is still null when
       // getFileTransfer throws.
       Uploader fileClient = null;
       try {
           fileClient = getFileTransfer(webDavDescriptor);

           // Connecting first means the resource is only created around a client whose connect
           // call succeeded.
           fileClient.connect();

           WebDavTransferResource resource = new WebDavTransferResource(descriptor, fileClient);
           createResourceRequest.setResource(resource);
       } catch (Throwable e) {
           logger.log(Level.WARNING, strings[0], e);
           closeLogging(fileClient);
           createResourceRequest.setError(new CreateResourceRequest.CreationException(e));
       }
   }

   private Uploader getFileTransfer(WebDavResourceDescriptor webDavDescriptor) throws Exception{

       String url = createUrl(webDavDescriptor);

       // The login is the username followed by the domain; through string concatenation, a null
       // username or domain becomes the text "null".
       Uploader fileTransfer =  new Uploader(
               url, webDavDescriptor.getUsername() +"" + webDavDescriptor.getDomain(), webDavDescriptor.getPassword());
       setupLogging(fileTransfer, webDavDescriptor);

       return fileTransfer;
   }

   /**
    * Picks the scheme from useSsl and joins it with the host, the port and the path, dropping the
    * path when it is not a valid string; a null path therefore yields a URL that ends at the port.
    */
   private String createUrl(WebDavResourceDescriptor webDavDescriptor) {
       String schemeString = webDavDescriptor.getUseSsl()? strings[4] : strings[3];
       String urlPath = StringTools.isValidString(webDavDescriptor.getPath()) ?
               (new StringBuffer()).append("").append(webDavDescriptor.getPath()).toString() : "";
       return schemeString + webDavDescriptor.getHost() + "" + webDavDescriptor.getPort() + urlPath;
   }


   /**
    * Without a log directory, debug output goes to a discarding stream with debug off; otherwise
    * each client gets its own temp file in that directory, prefixed with the host.
    */
   private void setupLogging(FileClientApi fileTransfer, WebDavResourceDescriptor webDavDescriptor) {
       String logDirectory = webDavDescriptor.getLogDirectory();
       if (!StringTools.isValidString(logDirectory)) {
           fileTransfer.setDebugStream(new PrintStream(new NullOutputStream()));
           fileTransfer.setDebug(false);
           return;
       }

      try {
           File file = createDirectory(logDirectory);
           // File.createTempFile requires a prefix of at least three characters, so a host such as
           // "ab" throws IllegalArgumentException, which the catch below logs.
           File temp = File.createTempFile((new StringBuffer()).append(webDavDescriptor.getHost()).append("").toString(), strings[7], file);
           fileTransfer.setDebugStream(new PrintStream(new FileOutputStream(temp)));
           fileTransfer.setDebug(true);
      } catch (Throwable e) {
           // A logging-setup failure is only logged and does not stop the connection attempt.
           logger.log(Level.WARNING, strings[8], e);
      }
   }

   /**
    * Closes the client's current debug stream, whether a file or the discarding one; a null client
    * or stream is skipped.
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
            chars[0] ^= 0xa;
        }
        return chars;
    }

    /**
     * Same position-cyclic XOR with this class's masks; for example, index 1 uses mask 18.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 104;
                    break;
                case 1:
                    mask = 18;
                    break;
                case 2:
                    mask = 57;
                    break;
                case 3:
                    mask = 15;
                    break;
                default:
                    mask = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

}
