/*
 * Workflow action that uploads one local file over SCP into a remote directory and retries failed
 * attempts. execute takes a client from createScp. On each attempt it connects, sets the client's
 * local directory to the file's parent and uploads the file by name into remoteDirectory. Every
 * attempt disconnects in a finally block, and the client's log stream is closed once after all
 * attempts end.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.transfer.FileTransferClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class ScpFileUploadAction
  extends AbstractScpAction
{
  private static final String DESCRIPTION;
  private static final PropertyDescriptor[] DESCRIPTORS;
  private String localFile;
  private String remoteDirectory;
  /**
   * The number of retries after the first attempt; execute tries at most retryLimit + 1 times, so
   * 0 means a single attempt.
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
					new FileField()), 
					
					new PropertyDescriptor(decode(toCharArray3("")), true), 
					new PropertyDescriptor(decode(toCharArray3("")), true, ChoiceField.createRangeChoice(0, 9)), 
					new PropertyDescriptor(decode(toCharArray3("")), 
							false, new FileField()), 
							LOG_ACTION_DESCRIPTOR
							});
	}
  
  public PropertyDescriptor[] getPropertyDescriptors()
  {
    return DESCRIPTORS;
  }
  
  public String getDescription()
  {
    return DESCRIPTION;
  }
  
  public String getLocalFile()
  {
    return this.localFile;
  }
  
  public void setLocalFile(String localFile)
  {
    this.localFile = localFile;
  }
  
  public String getRemoteDirectory()
  {
    return this.remoteDirectory;
  }
  
  public void setRemoteDirectory(String remoteDirectory)
  {
    this.remoteDirectory = remoteDirectory;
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
      // The loop runs while index <= retryLimit; a negative value means no attempt and an
      // unchanged resultMessage.
      for (int index = 0; index <= this.retryLimit; index++) {
        try
        {
          client.connect();
          
          // java.io.File splits the path: for /data/out/report.csv the client gets /data/out as
          // its local directory and report.csv as the name to upload.
          File file = new File(this.localFile);
          client.setLocalDirectory(file.getParentFile());
          client.uploadToRemote(this.remoteDirectory, file.getName());
          
          // The message uses the path as configured, not an absolute path.
          this.resultMessage = (strings[1] + this.localFile + strings[0]);
          
          return;
        }
        catch (Exception e)
        {
          // Failures before the last allowed attempt are swallowed and retried immediately; with
          // retryLimit 1, the second failure is thrown.
          if (index == this.retryLimit) {
            throw e;
          }
        }
        finally
        {
          // Runs on every attempt, the successful one included, before its return, so each retry
          // starts with a fresh connect.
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
      // Closed once the loop ends by success, rethrow or guard break, so the stream stays open
      // across retries.
      IOTools.close(client.getLogStream());
    }
  }
  
  // Single-character strings get an extra XOR on their only character.
  private static char[] toCharArray3(String str) {
		char c[] = str.toCharArray();
		if (c.length == 1) {
			c[0] ^= 90;
		}
		return c;
	  }
  	
  	// Reverses the rotating XOR applied to the string literals.
  	private static String decode(char[] str) {
  	    int length = str.length;
  	    // The key is chosen by i % 5, so position 6 uses the second key character; the in-place
  	    // change touches only the copy made by toCharArray3.
  	    for (int i = 0; i < length; i++)
  	      str[i] ^= (i % 5 == 0 ? (char)0x5 : (char)
  	          i % 5 == 1 ? '!' :
  	            i % 5 == 2 ? '-' :
  	              i % 5 == 3 ? '\16' : 'Z');
  	    return new String(str).intern();
  	  }
}
