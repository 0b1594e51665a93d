/*
 * Carries three non-null byte arrays for a session and dispatches itself to a BinaryEventHandler.
 * The arrays are stored as passed and the getters return those same arrays, so changes made
 * through a getter show up in the command. getName and getParametersString read labels from
 * lookupStrings, which are built once at class load by passing each literal through maskChars and
 * then unmaskString.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

import java.math.BigInteger;

/**
 * Instances of this class represent control messages containing three
 * binary parameters.
 */
public final class BinaryTripletCommand extends Message3
{
    private final byte[] firstBytes;
    private final byte[] secondBytes;
    private final byte[] thirdBytes;
    
    /**
     * The element order matters: index 0 is the name, and indices 3, 1, 2 and 4 label the id and
     * the three parameters in getParametersString.
     */
    private static final String[] lookupStrings={BinaryTripletCommand.unmaskString(BinaryTripletCommand.maskChars("")),BinaryTripletCommand.unmaskString(BinaryTripletCommand.maskChars("")),BinaryTripletCommand.unmaskString(BinaryTripletCommand.maskChars("")),BinaryTripletCommand.unmaskString(BinaryTripletCommand.maskChars("")),BinaryTripletCommand.unmaskString(BinaryTripletCommand.maskChars(""))};

    /**
     * Creates a new instance.
     */
    public BinaryTripletCommand(Session connection,byte[] firstBytes,byte[] secondBytes,byte[] thirdBytes)
    {
    	super(connection);

    	// Each parameter is checked before it is stored, so a null array fails here rather than
    	// later in formatting or BigInteger conversion.
    	Assert.notNull(firstBytes);
    	this.firstBytes=firstBytes;

    	Assert.notNull(secondBytes);
    	this.secondBytes=secondBytes;

    	Assert.notNull(thirdBytes);
    	this.thirdBytes=thirdBytes;
    }

    /**
     * Returns this command's first parameter.
     */
    public byte[] getFirstBytes()
    {
    	return this.firstBytes;
    }

    /**
     * Returns this command's second parameter.
     */
    public byte[] getSecondBytes()
    {
    	return this.secondBytes;
    }

    /**
     * Returns this command's second parameter as a <em>BigInteger</em>.
     */
    public BigInteger getSecondAsBigInteger()
    {
    	// BigInteger(byte[]) reads the array as big-endian two's complement: {0xFF} gives -1,
    	// while {0x00,0xFF} gives 255. A zero-length array makes it throw NumberFormatException.
    	return new BigInteger(this.secondBytes);
    }

    /**
     * Returns this command's third parameter.
     */
    public byte[] getThirdBytes()
    {
    	return this.thirdBytes;
    }

    /**
     * Returns the name of this command.
     */
    public String getName()
    {
    	return lookupStrings[0];
    }

    /**
     * Returns this command's parameters.
     */
    public String getParametersString()
    {
    	// Builds label[3], id, label[1], hex of first, label[2], hex of second, label[4], hex of
    	// third. The id field comes from the superclass.
    	return new StringBuffer()
        	.append(lookupStrings[3])
        	.append(id)
        	.append(lookupStrings[1])
        	.append(HexFormat.formatData(this.firstBytes))
        	.append(lookupStrings[2])
        	.append(HexFormat.formatData(this.secondBytes))
            .append(lookupStrings[4])
        	.append(HexFormat.formatData(this.thirdBytes))
        	.toString();
    }

    /**
     * Passes control to a {@link BinaryEventHandler BinaryEventHandler}.
     */
    protected void accept(EventHandler handler)
    {
        ((BinaryEventHandler)handler)
                .handleTriplet(this);
    }

    /**
     * Only a one-character string is changed, by XOR with 62. Any other length comes back as its
     * plain char array.
     */
    private static char[] maskChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length==1)
        ac[0]^=62;
        return ac;
    }

    /**
     * XORs each char in place with a key that cycles by position mod 5 through 50, 108, 94, 52 and
     * 62. For example, index 7 gives 7%5=2, so that char is XORed with 94.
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
                l=50;
                break;

            case 1: // '\001'
                l=108;
                break;

            case 2: // '\002'
                l=94;
                break;

            case 3: // '\003'
                l=52;
                break;

            default:
                l=62;
                break;
            }
            ac2[k]=(char)(c^l);
        }

        // Interning returns the canonical instance, so equal labels share one String object.
        return (new String(ac1)).intern();
    }
}
