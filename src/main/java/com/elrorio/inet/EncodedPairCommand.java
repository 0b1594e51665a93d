/*
 * Holds a key and a value as byte arrays for a session and dispatches itself to a
 * StatusEventHandler3. The string constructor encodes both texts with StringTools.encode and takes
 * its id from nextId(connection). getKeyText and getValueText decode with StringTools.decode,
 * using the same lookupStrings[3] argument, so text survives the round trip only while both sides
 * use that one value.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * Instances of this class represent control messages containing two
 * encoded parameters.
 */
public class EncodedPairCommand extends Message2
{
    private final byte[] keyBytes;
    private final byte[] valueBytes;

    /**
     * Index 3 is the encoding argument, index 4 is the name, and indices 1, 0 and 2 label the id,
     * key and value. Reordering these breaks every method that indexes them.
     */
    private static final String[] lookupStrings={EncodedPairCommand.unmaskString(EncodedPairCommand.maskChars("")),EncodedPairCommand.unmaskString(EncodedPairCommand.maskChars("")),EncodedPairCommand.unmaskString(EncodedPairCommand.maskChars("")),EncodedPairCommand.unmaskString(EncodedPairCommand.maskChars("")),EncodedPairCommand.unmaskString(EncodedPairCommand.maskChars(""))};

    /**
     * Creates a new instance.
     */
    public EncodedPairCommand(Session connection ,long id, byte[] keyBytes, byte[] valueBytes)
    {
    	super(connection, id);
    	
    	// Both arrays must be non-null. The string constructor also relies on this check, since it
    	// delegates here with the encoded bytes.
    	Assert.notNull(keyBytes);
    	this.keyBytes=keyBytes;
    	
    	Assert.notNull(valueBytes);
    	this.valueBytes=valueBytes;
    }

    /**
     * Creates a new instance.
     */
    public EncodedPairCommand(Session connection,String key,String value)
    {
    	// nextId is evaluated before this call, so every string-built command takes a fresh id
    	// from the connection. The byte constructor instead uses the id it is given.
    	this (connection, nextId(connection), StringTools.encode(key, lookupStrings[3]), 
    			StringTools.encode(value, lookupStrings[3]));
    }

    /**
     * Returns this command's encoded key.
     */
    public byte[] getKeyBytes()
    {
    	return this.keyBytes;
    }

    /**
     * Returns the text of this command's key.
     */
    public String getKeyText()
    {
    	// This decodes on every call rather than caching, so the returned text always reflects the
    	// current contents of keyBytes.
    	return StringTools.decode(this.keyBytes, lookupStrings[3]);
    }

    /**
     * Returns this command's encoded value.
     */
    public byte[] getValueBytes()
    {
    	return this.valueBytes;
    }

    /**
     * Returns the text of this command's value.
     */
    public String getValueText()
    {
    	return StringTools.decode(this.valueBytes, lookupStrings[3]);
    }

    /**
     * Returns the name of this command.
     */
    public String getName()
    {
    	return lookupStrings[4];
    }

    /**
     * Returns the parameters associated with this command.
     */
    public String getParametersString()
    {
    	// Builds label[1], id, label[0], decoded key, label[2], decoded value. Each call therefore
    	// decodes both arrays again.
    	return new StringBuffer()
        	.append(lookupStrings[1])
        	.append(id)
        	.append(lookupStrings[0])
        	.append(getKeyText())
        	.append(lookupStrings[2])
        	.append(getValueText())
        	.toString();
    }

    /**
     * Passes control to a {@link StatusEventHandler3 StatusEventHandler3}.
     */
    protected void accept (EventHandler handler)
    {
        ((StatusEventHandler3)handler).
                handleStatus(this);
    }

    /**
     * Only a one-character string is changed, by XOR with 22. Other lengths pass through
     * unchanged.
     */
    private static char[] maskChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length==1)
        ac[0]^=22;
        return ac;
    }

    /**
     * XORs each char in place with keys cycling by index mod 5 through 116, 82, 83, 7 and 22. For
     * example, index 3 uses 7 and index 5 wraps back to 116.
     */
    private static String unmaskString(char ac[])
    {
        int i=ac.length;
        char ac1[] = ac;
        for(int j=0;i>j;j++)
        {
            char ac2[] = ac1;
            int k = j;
            char c = ac2[k];
            int l=0;
            switch(j%5)
            {
            case 0: // '\0'
                l=116;
                break;

            case 1: // '\001'
                l=82;
                break;

            case 2: // '\002'
                l=83;
                break;

            case 3: // '\003'
                l=7;
                break;

            default:
                l=22;
                break;
            }
            ac2[k]=(char)(c^l);
        }

        return (new String(ac1)).intern();
    }
}
