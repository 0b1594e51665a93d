/*
 * Downloads every entry of a remote directory that matches a regular expression into a local
 * directory over SFTP. Each attempt reconnects and enters both directories. The entry list is
 * fetched by the first attempt that reaches initFileList and is then drained across attempts, so a
 * retry continues with the entries not yet taken. downloadFile resumes on retries, measuring
 * progress by the length of the matching local file. Stop requests end the draining and the
 * retries.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.message.RemoteFile2;
import com.elrorio.inet.message.SftpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.util.Collections;

public class SftpRegexFileDownloadAction extends AbstractSshAction {

    private static final String DESCRIPTION = xorDecode(stringToChars(""));

    /**
     * Returned by reference from getPropertyDescriptors and shared by all instances;
     * LOG_ACTION_DESCRIPTOR is appended last.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(xorDecode(stringToChars(""))   ,   true                                                         ),
            new PropertyDescriptor(xorDecode(stringToChars(""))       ,   true,  new IntegerField(22, 1, 65535, 1)                    ),
            new PropertyDescriptor(xorDecode(stringToChars(""))   ,   true                                                         ),
            new PropertyDescriptor(xorDecode(stringToChars(""))      ,   true,  new PasswordField()                                  ),
            new PropertyDescriptor(xorDecode(stringToChars(""))      ,   false, new FileField()                                      ),
            new PropertyDescriptor(xorDecode(stringToChars(""))      ,   false, new PasswordField()                                  ),
            new PropertyDescriptor(xorDecode(stringToChars(""))   ,   true                                                         ),
            new PropertyDescriptor(xorDecode(stringToChars(""))    ,   true                                                        ),
            new PropertyDescriptor(xorDecode(stringToChars(""))    ,   true,  new DirectoryField()                                 ),
            new PropertyDescriptor(xorDecode(stringToChars(""))     , false, new ChoiceField(new String[] {xorDecode(stringToChars("")),xorDecode(stringToChars("")),xorDecode(stringToChars(""))})),
            new PropertyDescriptor(xorDecode(stringToChars(""))     ,   true,  ChoiceField.createRangeChoice(0, 9)                  ),
            new PropertyDescriptor(xorDecode(stringToChars(""))   ,   false, new FileField()                                      ),
            LOG_ACTION_DESCRIPTOR
    };

    private String localDirectory;
    private String regularExpression;
    private String remoteDirectory;
    /**
     * Sets the number of extra attempts: the loop runs for i = 0 through retryLimit.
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

    public SftpRegexFileDownloadAction() {
    }

    public void setLocalDirectory(String localDir) {
        this.localDirectory = localDir;
    }

    public String getLocalDirectory() {
        return localDirectory;
    }

    public void setRegularExpression(String regularExpression) {
        this.regularExpression = regularExpression;
    }

    public String getRegularExpression() {
        return regularExpression;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    public void setRetryLimit(int count) {
        this.retryLimit = count;
    }

    public int getRetryLimit() {
        return this.retryLimit;
    }

    protected void execute() throws Exception {
        // This copy is read once and shadows the inherited field, so execute's checks see the
        // value from the start of the call, while downloadFile reads the field itself.
        int stopFlag = AbstractRemoteAction.stopFlag;
        SftpClient sftp = createSftp();
        // Starts as null so that initFileList lists the remote entries only once; later attempts
        // reuse what is left.
        java.util.List fileList = null;
        try {

            for (int i = 0; i <= retryLimit; i++) {
                try {
                    sftp.connect();
                    setTransferMode(sftp);
                    sftp.setLocalDir(new File(localDirectory));
                    sftp.changeDirectory(remoteDirectory);
                    // Runs after changeDirectory, so the listing is taken from the remote
                    // directory.
                    fileList = initFileList(sftp, fileList);

                    while (!fileList.isEmpty()) {
                        // Entries are taken from the end of the list and removed before their
                        // transfer, so an entry whose transfer throws is not in the list the next
                        // attempt sees.
                        RemoteFile2 next = (RemoteFile2) fileList.remove(fileList.size() - 1);
                        // This local File is used only for its length when resuming; both transfer
                        // calls pass the remote entry's name.
                        downloadFile(sftp, next, new File((new StringBuffer(localDirectory)).append("").append(next.getName()).toString()), i);

                        // A stop leaves the draining loop, yet the result message below is still
                        // set and the retry loop ends.
                        if (stopFlag != 0) break;
                    }

                    // Also reached when the listing is empty, since the while loop then never
                    // runs.
                    resultMessage = (new StringBuffer(xorDecode(stringToChars("")))).append(regularExpression).append(xorDecode(stringToChars(""))).toString();
                    break;
                } catch (Exception e) {
                    // The final allowed attempt rethrows; earlier failures fall through to
                    // disconnect and another pass.
                    if (i == retryLimit) {
                        throw e;
                    }
                } finally {
                    sftp.disconnect();
                }
                // Reached only after a swallowed failure, because success breaks out first.
                if (stopFlag != 0) break;
            }
        } finally {
            IOTools.close(sftp.getLogStream());
        }
    }

    private java.util.List initFileList(SftpClient sftp, java.util.List fileList) throws ProtocolException {
        if (fileList == null) {
            // Collections.list copies the returned Enumeration into a new ArrayList, so removing
            // entries does not touch the client's data.
            fileList = Collections.list(sftp.listEntries(regularExpression));
        }
        return fileList;
    }

    private void downloadFile(SftpClient sftp, RemoteFile2 rfile, File file, int attempt) throws ProtocolException {

        // Only retry attempts try a resume, starting from the local file's current length, for
        // example 0 when that file does not exist yet.
        if (attempt > 0) {
            try {

                sftp.downloadFileFrom(rfile.getName(), file.length());
                return;
            } catch (Exception e) {
                // A failed resume falls back to a full download; while the inherited stopFlag is
                // zero the method returns here.
                sftp.downloadFile(rfile.getName(), rfile.getName());

                if (stopFlag == 0) {
                    return;
                }
            }
        }

        // On attempt 0 this is the only transfer made.
        sftp.downloadFile(rfile.getName(), rfile.getName());
    }
  // Strings shorter than two characters get their first character XORed once more.
  private static char[] stringToChars(String str) {
  char[] retVal= str.toCharArray();
  // A single-character input gets an extra XOR before xorDecode's key is applied.
  if(retVal.length==1)
    retVal[0]=((char)(retVal[0]^107));
  return retVal;}
  // Decodes a string XORed with a repeating five-value key.
  private static String xorDecode(char[] encoded) {
  for(int i=0,sLen=encoded.length;i<sLen;i++)
  {
      // The key cycles with period five: index 12 uses the key for 12 % 5 = 2.
      encoded[i] = (char)( encoded[i] ^ 
              ((i%5==0)?22:
              ((i%5==1)?82:
              ((i%5==2)?64:
              ((i%5==3)?32:
              107)))));
  }
  // Interning gives equal decoded strings one shared instance.
  return new String(encoded).intern();
  }
}
