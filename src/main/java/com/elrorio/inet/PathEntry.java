package com.elrorio.inet;

import com.elrorio.inet.message.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>Packet carrying a single path.</p>
 */
public class PathEntry extends Packet implements Visitable {

	//
	// Public constants
	//
	public static final int TYPE_ID = 7;

	//
	// Fields
	//
	
	private final String path;
	
	// 
	// Static utility methods
	//
	
	public static Packet readFrom(InputStream is) throws IOException {
		long sequence = UnsignedInt.readUnsignedInt(is);
		
		String path = ByteBlock.readString(is);
		
		Packet result = new PathEntry(path);
		result.setSequence(sequence);
		return result;
	}
	
	// 
	// Constructors
	//
	
	/**
	 * Create a <code>PathEntry</code> with the specified path. 
	 * @param path	the new path
	 */
	public PathEntry(String path) {
		super(TYPE_ID);
		
		Assert.notNull(path);
		
		this.path = path;
	}

	//
	// Accessor methods
	//

	/**
	 * Returns the name of the path.
	 * @return 	the name of the path
	 */
	public String getPath() {
		return path;
	}

	
	// 
	// Public instance methods
	//
	
	/** 
	 * @see com.elrorio.inet.message.Packet#writeTo(OutputStream)
	 */
	public void writeTo(OutputStream os) throws IOException {
		super.writeTo(os);
		
		ByteBlock.writeString(path, os);
	}

	public Packet accept(MessageVisitor3 visitor) throws IOException {
		Assert.notNull(visitor);
		
		return visitor.visit(this);
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer b = new StringBuffer();
		
		b.append(lookupName)
			.append(path);
			
		return b.toString();
	}

	private static char[] toKeyChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char)(chars[0] ^ (char)'X');
		}
		return chars;
	}

	private static String decodeChars(char[] data) {
		for (int i = 0; i < data.length; i++) {
			int mask;
			switch (i % 5) {
				case 0 : mask = 81; break;
				case 1 : mask = 71; break;
				case 2 : mask = 37; break;
				case 3 : mask = 104; break;
				default : mask = 88;
			}
			
			data[i] = (char)(data[i] ^ (char)mask);
		}
		
		return new String(data).intern();
	}
    private static final String lookupName = decodeChars(toKeyChars(""));
}
