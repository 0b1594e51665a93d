/*
 * Uploads every file in a local directory whose name passes a regular expression filter to a
 * remote directory over SFTP. The file list is built once, before any connection. Each attempt
 * then reconnects, enters the remote directory and uploads files until the list is empty. Because
 * files are removed as they are taken, a retry continues with the files not yet taken. uploadFile
 * picks between a plain upload and one that passes a value read from the remote entry, based on
 * the attempt number.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.message.SftpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;
import com.elrorio.util.regex.FileRegexFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SftpRegexFileUploadAction extends AbstractSshAction {

    private static final String DESCRIPTION = xorDecode(stringToChars(""));

    /**
     * Every instance hands out this same static array from getPropertyDescriptors; the inherited
     * LOG_ACTION_DESCRIPTOR closes it.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(xorDecode(stringToChars(""))   ,   true                                                          ),
            new PropertyDescriptor(xorDecode(stringToChars(""))       ,   true,  new IntegerField(22, 1, 65535, 1)                      ),
            new PropertyDescriptor(xorDecode(stringToChars(""))   ,   true                                                          ),
            new PropertyDescriptor(xorDecode(stringToChars(""))      ,   true,  new PasswordField()                                    ),
            new PropertyDescriptor(xorDecode(stringToChars(""))      ,   false, new FileField()                                        ),
            new PropertyDescriptor(xorDecode(stringToChars(""))      ,   false, new PasswordField()                                    ),
            new PropertyDescriptor(xorDecode(stringToChars(""))   ,   true                                                          ),
            new PropertyDescriptor(xorDecode(stringToChars(""))    ,   true,  new DirectoryField()                                   ),
            new PropertyDescriptor(xorDecode(stringToChars(""))  ,   true                                                          ),
            new PropertyDescriptor(xorDecode(stringToChars(""))     ,   false, new ChoiceField(new String[] {xorDecode(stringToChars("")),xorDecode(stringToChars("")),xorDecode(stringToChars(""))})), 
            new PropertyDescriptor(xorDecode(stringToChars(""))     ,   true,  ChoiceField.createRangeChoice(0, 9)                    ),
            new PropertyDescriptor(xorDecode(stringToChars(""))   ,   false, new FileField()                                        ),
            LOG_ACTION_DESCRIPTOR
    };

    private String localDirectory;
    private String regularExpression;
    private String remoteDirectory;
    /**
     * Extra attempts after the first: i runs from 0 to retryLimit inclusive.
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

    public SftpRegexFileUploadAction() {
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
        // A snapshot taken when execute starts; the checks in execute use it, and uploadFile reads
        // the inherited field.
        int stopFlag = AbstractRemoteAction.stopFlag;
        SftpClient sftp = createSftp();
        // Built before the try block, so a failure here escapes before any connection is made.
        java.util.List fileList = listFiles();
        try {
            for (int i = 0; i <= retryLimit; i++) {
                try {
                    sftp.connect();
                    setTransferMode(sftp);
                    sftp.changeDirectory(remoteDirectory);

                    // An empty list skips the loop and goes straight to the result message.
                    while (!fileList.isEmpty()) {
                        // Taking from the end makes each removal cheap and uploads files in
                        // reverse of the listing order; a file whose upload throws is not tried
                        // again.
                        File file = (File) fileList.remove(fileList.size() - 1);
                        uploadFile(sftp, file, i);

                        // With a nonzero snapshot at entry, one file is uploaded, then the result
                        // message is set and the retries end.
                        if (stopFlag != 0) {
                            break;
                        }
                    }
                    resultMessage = (new StringBuffer(xorDecode(stringToChars("")))).append(regularExpression).append(xorDecode(stringToChars(""))).toString();
                    break;
                } catch (Exception e) {
                    // Failures before the last attempt are dropped, and the next pass continues
                    // with the files still in the list.
                    if (i >= retryLimit) {
                        throw e;
                    }
                } finally {
                    sftp.disconnect();
                }

                // Reached only when an attempt failed without being the last.
                if (stopFlag != 0) {
                    break;
                }
            }
        } finally {
            // Closed once, after the loop ends or throws.
            IOTools.close(sftp.getLogStream());
        }
    }

    private java.util.List listFiles() throws Exception {
        FileRegexFilter filter = new FileRegexFilter(createRegex(regularExpression));
        File dir = new File(localDirectory);
        // File.listFiles returns null when the path is not a readable directory, and Arrays.asList
        // then throws NullPointerException.
        File[] files = dir.listFiles(filter);

        // The ArrayList copy is needed because execute removes elements, which the fixed-size
        // Arrays.asList view does not allow.
        return new ArrayList(Arrays.asList(files));
    }

    private void uploadFile(SftpClient sftp, File file, int attempt) throws ProtocolException {
        if (attempt > 0) {
            try {

                // On retries, the upload receives a long attribute read from the remote entry that
                // has the same name as the local file.
                sftp.uploadFile(file, sftp.getLongAttribute(file.getName()));
                return;
            } catch (Exception e) {
                // If that throws, a plain upload runs, and while stopFlag is zero the method stops
                // here.
                sftp.uploadFile(file);

                if (stopFlag == 0) {
                    return;
                }
            }
        }

        // Attempt 0 comes directly here.
        sftp.uploadFile(file);
    }
  // Strings shorter than two characters get their first character XORed once more.
  private static char[] stringToChars(String str) {
  char[] retVal= str.toCharArray();
  // Only a one-character array is altered before xorDecode runs.
  if(retVal.length==1)
    retVal[0]=((char)(retVal[0]^111));
  return retVal;}
  // Decodes a string XORed with a repeating five-value key.
  private static String xorDecode(char[] encoded) {
  for(int i=0,sLen=encoded.length;i<sLen;i++)
  {
      // Index i uses the key for i % 5, so index 9 takes the key for 9 % 5 = 4.
      encoded[i] = (char)( encoded[i] ^ 
              ((i%5==0)?28:
              ((i%5==1)?7:
              ((i%5==2)?111:
              ((i%5==3)?76:
              111)))));
  }
  // Returns the interned instance for the decoded text.
  return new String(encoded).intern();
  }
}
