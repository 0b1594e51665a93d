/*
 * Workflow action that downloads one file over SCP into a local directory and retries failed
 * attempts. execute takes a client from createScp in the parent class. On each attempt it
 * connects, points the client at localDirectory and downloads remoteFile, split into directory and
 * name by the two private helpers. Every attempt disconnects in a finally block, and the client's
 * log stream is closed once after all attempts.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.transfer.FileTransferClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class ScpFileDownloadAction
  extends AbstractScpAction
{
  private static final String DESCRIPTION;
  private static final PropertyDescriptor[] DESCRIPTORS;
  private String remoteFile;
  private String localDirectory;
  /**
   * The number of retries after the first try; execute makes at most retryLimit + 1 attempts, so 2
   * gives three tries.
   */
  private int retryLimit;
  
	private static final String[] strings;
	static {
		String[] tmp = new String[2];
		DESCRIPTION = decode(toCharArray3(""));
		tmp[0] = decode(toCharArray3(""));
		tmp[1] = decode(toCharArray3(""));
		strings = tmp;

		DESCRIPTORS = (new PropertyDescriptor[] {
			new PropertyDescriptor(decode(toCharArray3("")), true),
			
			new PropertyDescriptor(decode(toCharArray3("")), true, 
					new IntegerField(22, 1, 65535, 1)), 
					
					new PropertyDescriptor(decode(toCharArray3("")), true), 
					
					new PropertyDescriptor(decode(toCharArray3("")), true, 
					new PasswordField()), 
					
					new PropertyDescriptor(decode(toCharArray3("")), false, 
					new FileField()), 
					
					new PropertyDescriptor(decode(toCharArray3("")), false, 
					new PasswordField()), 
					
					new PropertyDescriptor(decode(toCharArray3("")), true, 
					new DirectoryField()), 
					
					new PropertyDescriptor(decode(toCharArray3("")), true), 
					
					new PropertyDescriptor(decode(toCharArray3("")), true, ChoiceField.createRangeChoice(0, 9)), 
					
					new PropertyDescriptor(decode(toCharArray3("")), 
							false, new FileField()), 
							LOG_ACTION_DESCRIPTOR });
	}
  
  public PropertyDescriptor[] getPropertyDescriptors()
  {
    return DESCRIPTORS;
  }
  
  public String getDescription()
  {
    return DESCRIPTION;
  }
  
  public String getLocalDirectory()
  {
    return this.localDirectory;
  }
  
  public void setLocalDirectory(String localDirectory)
  {
    this.localDirectory = localDirectory;
  }
  
  public String getRemoteFile()
  {
    return this.remoteFile;
  }
  
  public void setRemoteFile(String remoteFile)
  {
    this.remoteFile = remoteFile;
  }
  
  public int getRetryLimit()
  {
    return this.retryLimit;
  }
  
  public void setRetryLimit(int retryLimit)
  {
    this.retryLimit = retryLimit;
  }
  
  protected void execute()
    throws Exception
  {
    FileTransferClient client = createScp();
    try
    {
      // index runs from 0 to retryLimit inclusive. A negative retryLimit skips the loop, so
      // nothing is downloaded and resultMessage stays unchanged.
      for (int index = 0; index <= this.retryLimit; index++) {
        try
        {
          client.connect();
          client.setLocalDirectory(new File(this.localDirectory));
          // The returned File is where the download landed; its absolute path goes into the
          // success message.
          File localFile = client.downloadFile(getRemoteDirectory(), getRemoteFileName());
          
          this.resultMessage = (strings[1] + localFile.getAbsolutePath() + strings[0]);
          
          // The inner finally still disconnects before this return leaves execute, and the outer
          // finally then closes the log stream.
          return;
        }
        catch (Exception e)
        {
          // Earlier failures are dropped and retried at once with no delay; only the last allowed
          // attempt's exception reaches the caller, so with retryLimit 2 the third failure is
          // thrown.
          if (index == this.retryLimit) {
            throw e;
          }
        }
        finally
        {
          client.disconnect();
        }
        // a set loop guard stops further retries
        if (AbstractRemoteAction.loopGuard != 0) {
          break;
        }
      }
    }
    finally
    {
      // Runs once, after success, the final rethrow or a guard break, so the log stream stays open
      // across retries.
      IOTools.close(client.getLogStream());
    }
  }
  
  private String getRemoteDirectory()
  {
    // remoteFile must be set; a null value throws NullPointerException here. Returns the text
    // before the last separator match, or an empty string when there is no match.
    if (this.remoteFile.indexOf("") != -1) {
      return this.remoteFile.substring(0, this.remoteFile.lastIndexOf(""));
    }
    return "";
  }
  
  private String getRemoteFileName()
  {
    // Uses the same separator as getRemoteDirectory; without a match, the whole remoteFile is used
    // as the name.
    if (this.remoteFile.indexOf("") != -1) {
      return this.remoteFile.substring(this.remoteFile.lastIndexOf(""), this.remoteFile.length());
    }
    return this.remoteFile;
  }
  
  // Single-character strings get an extra XOR on their only character.
  private static char[] toCharArray3(String str) {
		char c[] = str.toCharArray();
		if (c.length == 1) {
			c[0] ^= 4;
		}
		return c;
	  }
  
  	// Reverses the rotating XOR applied to the string literals.
  	private static String decode(char[] str) {
  	    int length = str.length;
  	    // The key at position i is chosen by i % 5, with key values of this class's own.
  	    for (int i = 0; i < length; i++)
  	      str[i] ^= (i % 5 == 0 ? (char)0x35 : (char)
  	          i % 5 == 1 ? '?' :
  	            i % 5 == 2 ? '\32' :
  	              i % 5 == 3 ? ')' : '\4');
  	    return new String(str).intern();
  	  }
}
