package com.elrorio.util.serialization.xml;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;

public class ByteArrayShell {

	private byte[] data;
	
	public ByteArrayShell(byte[] bytes) {
        Assert.notNull(bytes);
		this.data = bytes;
	}
	
	public ByteArrayShell(String base64String) {
		this(Base64Format.parseData(base64String));
	}
	
	public ByteArrayShell() {
		this(new byte[0]);
	}

	public byte[] toByteArray() {
		return data;
	}

	public String toString() {
		return Base64Format.formatData(data);
	}

    public static int tally;

    static Class byteArrayShellClass;
            
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
