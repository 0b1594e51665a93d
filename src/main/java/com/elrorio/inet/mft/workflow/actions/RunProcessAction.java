package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import org.mortbay.util.QuotedStringTokenizer;

public class RunProcessAction
  extends AbstractAction
{
  private static final String DESCRIPTION;
  private static final PropertyDescriptor[] DESCRIPTORS;
  private String arguments;
  private String errorStream;
  private String inputStream;
  private String program;
  private static final String[] strings;
 
  static {
	 String[] tmp = new String[2];
	 DESCRIPTION = decode(toCharArray3(""));
	 tmp[0] = decode(toCharArray3(""));
	 tmp[1] = decode(toCharArray3(""));
	 strings = tmp;
	 
	 DESCRIPTORS = new PropertyDescriptor[] {
	   new PropertyDescriptor(decode(toCharArray3("")), true, new FileField()), 
	   new PropertyDescriptor(decode(toCharArray3("")), false), 
	   new PropertyDescriptor(decode(toCharArray3("")), false, 
	   new FileField()), 
	   new PropertyDescriptor(decode(toCharArray3("")), 
	     false, new FileField()), 
	     LOG_ACTION_DESCRIPTOR
	 };
  }

	public PropertyDescriptor[] getPropertyDescriptors()
	{
		return DESCRIPTORS;
	}

	public String getDescription()
	{
		return DESCRIPTION;
	}

	public void setArguments(String arguments)
	{
		this.arguments = arguments;
	}

	public String getArguments()
	{
		return this.arguments;
	}

	public void setErrorStream(String errorStream)
	{
		this.errorStream = errorStream;
	}

	public String getErrorStream()
	{
		return this.errorStream;
	}

	public void setInputStream(String inputStream)
	{
		this.inputStream = inputStream;
	}

	public String getInputStream()
	{
		return this.inputStream;
	}

	public void setProgram(String program)
	{
		this.program = program;
	}

	public String getProgram()
	{
		return this.program;
	}

	public void execute()
	  throws IOException
	{
	  Runtime runtime = Runtime.getRuntime();
	  Process process = runtime.exec(getCommandArray());
	  attachOutputStream(process);
	  attachErrorStream(process);
	  this.resultMessage =(strings[1] + this.program +strings[0] );
	}
	
	private void attachOutputStream(Process process) 
	  throws IOException
	{
	  if (!StringTools.isValidString(this.inputStream)) {
	    return;
	  }
	  
	  FileOutputStream stream = new FileOutputStream(new File(this.inputStream));
	  new StreamCopier(process.getInputStream(), stream).start();
	}
	
	private void attachErrorStream(Process process) 
	  throws IOException
	{
	  if (!StringTools.isValidString(this.errorStream)) {
	    return;
	  }
	  
	  FileOutputStream stream = new FileOutputStream(new File(this.errorStream));
	  new StreamCopier(process.getErrorStream(), stream).start();
	}
	
	public String[] getCommandArray()
	{
	  Vector commandVector = new Vector();
	  commandVector.addElement(this.program);
	  if (this.arguments != null)
	  {
	    QuotedStringTokenizer tokenizer = new QuotedStringTokenizer(this.arguments, " ");
	    while (tokenizer.hasMoreElements()) {
	      commandVector.addElement(tokenizer.nextToken());
	      // a set loop guard ends the loop after one pass
	      if (AbstractRemoteAction.loopGuard != 0) {
	        break;
	      }
	    }
	  }
	  String[] commandArray = new String[commandVector.size()];
	  for (int index = 0; index < commandArray.length; index++) {
	    commandArray[index] = ((String)commandVector.elementAt(index));
	    if (AbstractRemoteAction.loopGuard != 0) {
	      break;
	    }
	  }
	  return commandArray;
	}

  	// Single-character strings get an extra XOR on their only character.
  	private static char[] toCharArray3(String s) {
		char c[] = s.toCharArray();
		if (c.length == 1) {
			c[0] ^= 'm';
		}
		return c;
	  }
  	
  	// Reverses the rotating XOR applied to the string literals.
  	private static String decode(char[] str) {
  	    int length = str.length;
  	    for (int i = 0; i < length; i++)
  	      str[i] ^= (i % 5 == 0 ? '\34' :
  	          i % 5 == 1 ? '.' :
  	            i % 5 == 2 ? '\u0006' :
  	              i % 5 == 3 ? '"' : 'm');
  	    return new String(str).intern();
  	  }
  static class StreamCopier
    extends Thread
  {
    private InputStream inputStream;
    private OutputStream outputStream;
    
    public StreamCopier(InputStream in, OutputStream out)
    {
      this.inputStream = in;
      this.outputStream = out;
    }
    
    public void run()
    {
      while (copy()) {}
      
      IOTools.close(this.outputStream);
    }
    
    private boolean copy()
    {
      try
      {
        int data = this.inputStream.read();
        boolean eos = data == -1;
        if (!eos) {
          this.outputStream.write(data);
        }
        return !eos;
      }
      catch (Throwable e) {}
      return false;
    }
  }
}
