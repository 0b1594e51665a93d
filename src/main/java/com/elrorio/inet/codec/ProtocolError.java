package com.elrorio.inet.codec;

/** Thrown when an expect step fails.
 */
public class ProtocolError extends ClientException
{
    private transient ExpectStep source;
    private static final String[] parts = { xorString(xorChars("")),
                                            xorString(xorChars("")), };

    /** Creates a new ProtocolError with the failed step creating it.
     * @param expectStep the expect step that failed.
     */
    public ProtocolError(ExpectStep expectStep)
    {
        super(parts[1] + expectStep.getTimeout() + parts[0]);
        source = expectStep;
    }

    /** Returns the expect step that failed.
     * @return the expect step that failed.
     */
    public ExpectStep getSource()
    {
        return source;
    }

    private static char[] xorChars(String a)
    {
        char[] aChars = a.toCharArray();
        if (aChars.length == 1)
        {
            int delta = 64;
            aChars[0] ^= delta;
        }
        return aChars;
    }

    private static String xorString(char[] aChars)
    {
        for (int i = 0, len = aChars.length; i < len; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0: key = 88; break;
                case 1: key = 14; break;
                case 2: key = 62; break;
                case 3: key = 115; break;
                default: key = 64; break;
            }
            aChars[i] ^= key;
        }
        return new  String(aChars).intern();
    }
}
