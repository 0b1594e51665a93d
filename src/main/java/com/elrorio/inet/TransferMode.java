package com.elrorio.inet;

/**
 * Represents the name of a transfer mode.
 */
public final class TransferMode
{
	/**
	 * The default transfer mode.
	 */
	public static final TransferMode DEFAULT = new TransferMode("");
	/**
	 * The alternate transfer mode.
	 */
	public static final TransferMode ALTERNATE = new TransferMode("");
	/**
	 * The secondary transfer mode.
	 */
	public static final TransferMode SECONDARY = new TransferMode("");
	/**
	 * The tertiary transfer mode.
	 */
	public static final TransferMode TERTIARY = new TransferMode("");
	/**
	 * The quaternary transfer mode.
	 */
	public static final TransferMode QUATERNARY = new TransferMode("");
	/**
	 * The quinary transfer mode.
	 */
	public static final TransferMode QUINARY = new TransferMode("");
	public static final TransferMode SPECIAL = new TransferMode(xorToString(toXorChars("")));
	
	public static TransferMode fromName(String name)
	{
		if (DEFAULT.name.equals(name))
		{
			return DEFAULT;
		}
		else if (ALTERNATE.name.equals(name))
		{
			return ALTERNATE;
		}
		else if (SECONDARY.name.equals(name))
		{
			return SECONDARY;
		}
		else if (TERTIARY.name.equals(name))
		{
			return TERTIARY;
		}
		else if (QUATERNARY.name.equals(name))
		{
			return QUATERNARY;
		}
		else if (QUINARY.name.equals(name))
		{
			return QUINARY;
		}
		else if (SPECIAL.name.equals(name))
		{
			return SPECIAL;
		}
		else
		{
			throw new IllegalArgumentException(errorMessage);
		}
	}

	private final String name;
	
	private TransferMode(String name)
	{
		this.name = name;
	}
	
	/**
	 * Returns the transfer mode name.
	 * 
	 * @return the transfer mode name.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Determines if the two transfer mode objects are the same.
	 * 
	 * @param o the object to compare to this transfer mode.
	 */
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		else if ((o == null) || (!(this.getClass().equals(o.getClass()))))
		{
			return false;
		}
		else
		{
			TransferMode other = (TransferMode) o;
			return name.equals(other.name);
		}
	}

	/**
	 * Returns the hash code for this transfer mode.
	 */
	public int hashCode()
	{
		return name.hashCode();
	}

	/**
	 * Returns the transfer mode name.
	 * 
	 * @return the transfer mode name.
	 */
	public String toString()
	{
		return name;
	}

	
	private static char[] toXorChars(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x01;
			return chars;
		}
		return chars;
	}

	// Reverses the XOR encoding of a string constant.
	private static String xorToString(char[] chars)
	{
		for (int i = 0, len = chars.length; i < len; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 124;
					break;
				case 1:
					key = 78;
					break;
				case 2:
					key = 123;
					break;
				case 3:
					key = 13;
					break;
				default:
					key = 1;
					break;
			}
			chars[i] ^= (char) key;
		}
		return new String(chars).intern();
	}
	
	
	private static final String errorMessage = xorToString(toXorChars(""));

}
