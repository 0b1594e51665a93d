package com.elrorio.script;

import java.io.File;
import java.util.Vector;

import org.apache.tools.ant.Task;

public class ExternalToolTask extends Task
{
    private String sourceFile;
    private String includePath;
    private String encoding;
    private String outputFile;
    private boolean verbose;
    private String options;
    private String target;
    private boolean failOnError = true;

    public void execute()
    {
        Vector params = new Vector();

        if (sourceFile == null)
            throw new RuntimeException(strings[6]);

        if (!(new File(sourceFile)).exists())
            throw new RuntimeException(strings[5] + sourceFile + strings[4]);

        params.add(strings[8]);
        params.add(sourceFile);

        if (includePath != null)
        {
            params.add(strings[1]);
            params.add(includePath);
        }

        if (encoding != null)
        {
            params.add(strings[10]);
            params.add(encoding);
        }

        if (outputFile != null)
        {
            params.add(strings[9]);
            params.add(outputFile);
        }

        if (verbose)
        {
            params.add(strings[2]);
            params.add(strings[7]);
        }

        if (options != null)
        {
            params.add(strings[11]);
            params.add(options);
        }

        if (target != null)
        {
            params.add(strings[3]);
            params.add(target);
        }

        String[] args = new String[params.size()];
        for (int i = 0; i < args.length; i++)
        {
            args[i] = (String) params.get(i);
        }

        try
        {
            ConfigLoader.main(args);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Sets source file.
     * @param s file name
     */
    public void setSourceFile(String s)
    {
        sourceFile = s;
    }

    /**
     * Gets source file name.
     * @return source file name
     */
    public String getSourceFile()
    {
        return sourceFile;
    }

    /**
     * @return the fail-on-error flag, <code>true</code> unless set otherwise.
     */
    public boolean isFailOnError()
    {
        return failOnError;
    }

    /**
     * @return include path
     */
    public String getIncludePath()
    {
        return includePath;
    }

    /**
     * @return options
     */
    public String getOptions()
    {
        return options;
    }

    /**
     * Returns target.
     * @return target
     */
    public String getTarget()
    {
        return target;
    }

    /**
     * Gets name of the output file.
     * @return output file
     */
    public String getOutputFile()
    {
        return outputFile;
    }

    /**
     * Returns a boolean indicating whether this task uses verbose output.
     * @return <code>true</code> if this task is set to verbose, otherwise returns false.
     */
    public boolean isVerbose()
    {
        return verbose;
    }

    /**
     * Returns encoding for this task.
     * @return encoding for this task.
     */
    public String getEncoding()
    {
        return encoding;
    }

    /**
     * Sets the fail-on-error flag.
     * @param fail new boolean value of the flag
     */
    public void setFailOnError(boolean fail)
    {
        failOnError = fail;
    }

    /**
     * Sets include path.
     * @param s include path
     */
    public void setIncludePath(String s)
    {
        includePath = s;
    }

    /**
     * Sets options.
     * @param s options
     */
    public void setOptions(String s)
    {
        options = s;
    }

    /**
     * Sets target.
     * @param path target
     */
    public void setTarget(String path)
    {
        target = path;
    }

    /**
     * Sets name of the output file.
     * @param s new path/to/file
     */
    public void setOutputFile(String s)
    {
        outputFile = s;
    }

    /**
     * Sets verbose attribute.
     * @param b true or false
     */
    public void setVerbose(boolean b)
    {
        verbose = b;
    }

    /**
     * Sets encoding.
     * @param s encoding
     */
    public void setEncoding(String s)
    {
        encoding = s;
    }

    // Runs the task with a preset source file.
    public static void main(String[] args)
    {
        ExternalToolTask t = new ExternalToolTask();
        t.setSourceFile(strings[0]);
        t.execute();
    }

    private static final String[] strings = new String[]{decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars(""))};

    /**
     * String to chars, masking a single char.
     * @param s encoded string
     * @return array of chars
     */
    private static char[] toXorChars(String s) {
        char[] cc = s.toCharArray();
        if (cc.length == 1) {
            cc[0] = (char) (cc[0] ^ 0x51);
        }
        return cc;
    }

    /**
     * From XOR'ed chars to string.
     * @param cc array of chars
     * @return string
     */
    private static String decodeXor(char[] cc) {
        for (int i = 0; i < cc.length; i++) {
            int factor2 = 0x51;
            switch (i % 5) {
                case 0:
                    factor2 = 0x78;
                    break;
                case 1:
                    factor2 = 0x25;
                    break;
                case 2:
                    factor2 = 0x62;
                    break;
                case 3:
                    factor2 = 0x14;
                    break;
                default: break;
            }
            cc[i] = (char) (cc[i] ^ factor2);
        }
        return new String(cc).intern();
    }}
