/*
 * Uploads one local file into a remote directory over SFTP. The connect, mode, change-directory
 * and upload steps are repeated as a unit until one pass succeeds or the retries are used up.
 * uploadFile uses the attempt number to choose between an upload that passes a value read from the
 * remote side and a plain upload. The inherited stopFlag ends the loop after a failed pass. The
 * log stream is closed after the final attempt.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.message.SftpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class SftpFileUploadAction extends AbstractSshAction {

    private static final String DESCRIPTION = xorDecode(stringToChars(""));

    /**
     * The same static array is returned to every caller of getPropertyDescriptors, and the
     * superclass's LOG_ACTION_DESCRIPTOR is its last entry.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(xorDecode(stringToChars(""))          ,    true                                                         ),
            new PropertyDescriptor(xorDecode(stringToChars(""))         ,    true,  new IntegerField(22, 1, 65535, 1)                     ),
            new PropertyDescriptor(xorDecode(stringToChars(""))          ,    true                                                         ),
            new PropertyDescriptor(xorDecode(stringToChars(""))         ,    true,  new PasswordField()                                   ),
            new PropertyDescriptor(xorDecode(stringToChars(""))         ,    false, new FileField()                                       ),
            new PropertyDescriptor(xorDecode(stringToChars(""))         ,    false, new PasswordField()                                   ),
            new PropertyDescriptor(xorDecode(stringToChars(""))    ,    true,  new FileField()                                       ),
            new PropertyDescriptor(xorDecode(stringToChars(""))      ,    true                                                         ),
            new PropertyDescriptor(xorDecode(stringToChars(""))  ,    false, new ChoiceField(new String[] {xorDecode(stringToChars("")),xorDecode(stringToChars("")),xorDecode(stringToChars(""))})),
            new PropertyDescriptor(xorDecode(stringToChars(""))     ,    true,  ChoiceField.createRangeChoice(0, 9)                   ),
            new PropertyDescriptor(xorDecode(stringToChars(""))    ,    false, new FileField()                                       ),
            LOG_ACTION_DESCRIPTOR
    };

    private String localFile;
    private String remoteDirectory;
    /**
     * execute makes retryLimit + 1 attempts, numbered from 0; with 0 a single failure is thrown at
     * once, and a negative value makes no attempt.
     */
    private int retryLimit;

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    public SftpFileUploadAction() { }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    protected void execute() throws Exception {
        SftpClient sftp = createSftp();

        try {
            // The File is built once and reused by every attempt; its name also selects the remote
            // entry that uploadFile queries.
            File file = new File(localFile);
            for (int i = 0; i <= retryLimit; i++) {
                try {
                    sftp.connect();
                    setTransferMode(sftp);
                    // The directory is changed on each new connection, because each pass starts a
                    // fresh session.
                    sftp.changeDirectory(remoteDirectory);
                    uploadFile(sftp, file, i);
                    resultMessage = (new StringBuffer(xorDecode(stringToChars("")))).append(localFile).append(xorDecode(stringToChars(""))).toString();
                    break;
                } catch (Exception ex) {
                    // Inside the loop i never exceeds retryLimit, so == selects the last allowed
                    // attempt; earlier exceptions are dropped and the loop continues.
                    if (i == retryLimit) {
                        throw ex;
                    }
                } finally {
                    // Disconnects after every pass, so the next attempt starts from a closed
                    // client.
                    sftp.disconnect();
                }
                // Reached only after a swallowed failure; a nonzero stopFlag then ends execute
                // without an exception and without a result message.
                if (stopFlag != 0) break;
            }
        } finally {
            // Closed once, after all attempts, whatever the outcome.
            IOTools.close(sftp.getLogStream());
        }
    }

    private void uploadFile(SftpClient sftp, File file, int attempt) throws ProtocolException {
        // On a retry, a long attribute of the remote entry with the same name as the local file is
        // read and passed to the upload.
        if (attempt > 0) {
            try {
                sftp.uploadFile(file, sftp.getLongAttribute(file.getName()));
                return;
            } catch (Exception ex) {
                // If reading the attribute or that upload throws, a plain upload replaces it and,
                // while stopFlag is zero, ends the method.
                sftp.uploadFile(file);
                if (stopFlag == 0) return ;
            }
        }
        // Attempt 0 always uses the plain upload.
        sftp.uploadFile(file);
    }
  // Strings shorter than two characters get their first character XORed once more.
  private static char[] stringToChars(String str) {
  char[] retVal= str.toCharArray();
  // Only a one-character input is changed here; it then also gets xorDecode's first key.
  if(retVal.length==1)
    retVal[0]=((char)(retVal[0]^42));
  return retVal;}
  // Decodes a string XORed with a repeating five-value key.
  private static String xorDecode(char[] encoded) {
  for(int i=0,sLen=encoded.length;i<sLen;i++)
  {
      // Position i takes the key for i % 5, so positions 0 and 5 share the first key.
      encoded[i] = (char)( encoded[i] ^ 
              ((i%5==0)?94:
              ((i%5==1)?71:
              ((i%5==2)?36:
              ((i%5==3)?5:
              42)))));
  }
  // Interning returns the canonical instance for equal text.
  return new String(encoded).intern();
  }
}
