/*
 * Downloads one remote file over SFTP to a local path and retries the whole connect-and-transfer
 * sequence when a step fails. execute opens a new connection for each attempt and passes the
 * attempt number to downloadFile, which picks a resumed or a full transfer. The inherited stopFlag
 * can end the retries early. The client's log stream is closed once, after the last attempt.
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

public class SftpFileDownloadAction extends AbstractSshAction {

    private static final String DESCRIPTION = xorDecode(stringToChars(""));

    /**
     * getPropertyDescriptors returns this one static array itself, so a write into it is seen by
     * every instance; the superclass's LOG_ACTION_DESCRIPTOR stays last.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(xorDecode(stringToChars("")),    true                                                         ),
            new PropertyDescriptor(xorDecode(stringToChars("")),   true,  new IntegerField(22, 1, 65535, 1)                     ),
            new PropertyDescriptor(xorDecode(stringToChars("")),    true                                                         ),
            new PropertyDescriptor(xorDecode(stringToChars("")),    true,  new PasswordField()                                   ),
            new PropertyDescriptor(xorDecode(stringToChars("")),      false, new FileField()                                       ),
            new PropertyDescriptor(xorDecode(stringToChars("")),  false, new PasswordField()                                   ),
            new PropertyDescriptor(xorDecode(stringToChars("")),true                                                         ),
            new PropertyDescriptor(xorDecode(stringToChars("")),       true,  new FileField()                                       ),
            new PropertyDescriptor(xorDecode(stringToChars("")),  false, new ChoiceField(new String[] {xorDecode(stringToChars("")),xorDecode(stringToChars("")),xorDecode(stringToChars(""))})),
            new PropertyDescriptor(xorDecode(stringToChars("")),    true,  ChoiceField.createRangeChoice(0, 9)                   ),
            new PropertyDescriptor(xorDecode(stringToChars("")),       false, new FileField()                                       ),
            LOG_ACTION_DESCRIPTOR
    };

    private  String remoteFile;
    private  String localFile;
    /**
     * Counts extra attempts: execute runs attempts 0 through retryLimit, so 2 gives three attempts
     * and a negative value gives none.
     */
    private  int retryLimit;

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    public SftpFileDownloadAction() { }

    public String getRemoteFile() {
        return remoteFile;
    }

    public void setRemoteFile(String remoteFile) {
        this.remoteFile = remoteFile;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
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
            File local = new File(localFile);
            // Every pass reconnects, and a failure anywhere in the try block, connect included,
            // uses up one attempt.
            for (int i = 0; i <= retryLimit; i++) {
                try {
                    sftp.connect();
                    setTransferMode(sftp);
                    // The transfer targets the parent directory plus the bare file name:
                    // /data/in/report.csv gives directory /data/in and name report.csv.
                    sftp.setLocalDir(local.getParentFile());
                    downloadFile(sftp, local, i);
                    resultMessage = (new StringBuffer(xorDecode(stringToChars("")))).append(remoteFile).append(xorDecode(stringToChars(""))).toString();
                    break;
                } catch (Exception ex) {
                    // An earlier failure is swallowed so the next pass runs; the last allowed
                    // attempt rethrows to the caller.
                    if (i >= retryLimit) {
                        throw ex;
                    }
                } finally { sftp.disconnect(); }
                // This is reached only after a swallowed failure, because success breaks first;
                // leaving here returns without setting resultMessage.
                if (stopFlag != 0) break;
            }
        } finally {
            // Runs once after the loop, whether it succeeded, stopped or threw.
            IOTools.close(sftp.getLogStream());
        }
    }

    private void downloadFile(SftpClient sftp, File file, int attempt) throws ProtocolException {
        // From attempt 1 on, a resume is tried from the local file's current length; File.length()
        // is 0 for a missing file, and a 4096-byte partial file resumes at 4096.
        if (attempt > 0) {
            try {
                sftp.downloadFileFrom(remoteFile, file.length());
                return;
            } catch (Exception ex) {
                // If the resume throws, a full download replaces it; while stopFlag is zero that
                // ends the method.
                sftp.downloadFile(remoteFile, file.getName());
                if (stopFlag == 0) return ;
            }
        }
        // Attempt 0 comes straight here for a full download.
        sftp.downloadFile(remoteFile, file.getName());
    }
  // Strings shorter than two characters get their first character XORed once more.
  private static char[] stringToChars(String str) {
  char[] retVal= str.toCharArray();
  // A one-character input is XORed here and again with xorDecode's first key, so both values
  // apply.
  if(retVal.length==1)
    retVal[0]=((char)(retVal[0]^100));
  return retVal;}
  // Decodes a string XORed with a repeating five-value key.
  private static String xorDecode(char[] encoded) {
  for(int i=0,sLen=encoded.length;i<sLen;i++)
  {
      // The key repeats every five positions: index 7 uses the key for 7 % 5 = 2.
      encoded[i] = (char)( encoded[i] ^ 
              ((i%5==0)?74:
              ((i%5==1)?53:
              ((i%5==2)?30:
              ((i%5==3)?107:
              100)))));
  }
  // The array is changed in place; interning makes equal results share one String instance.
  return new String(encoded).intern();
  }
}
