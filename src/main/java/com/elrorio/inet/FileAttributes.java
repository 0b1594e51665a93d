/*
 * Holds the optional attributes of a remote file (size, owner and group ids, permission bits, and
 * access and modification times) in one map keyed by string constants. A second map holds extended
 * attributes, keyed and valued by byte arrays. Both constructors funnel every value through
 * putOrRemove, so an attribute passed as null is simply absent and its getter returns null. The
 * key and label strings are built at class initialization by passing literals through toXorChars
 * and then xorDecode.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * SecureFTP / SFTP file attributes.
 */
public class FileAttributes {

	private static final String accessTimeKey = xorDecode(toXorChars(""));
	private static final String gidKey = xorDecode(toXorChars(""));
	private static final String uidKey = xorDecode(toXorChars(""));
	private static final String permissionsKey = xorDecode(toXorChars(""));
	private static final String modificationTimeKey = xorDecode(toXorChars(""));
	private static final String sizeKey = xorDecode(toXorChars(""));
	
	/**
	 * Size and times are stored as Long and ids and permissions as Integer; the getters cast on
	 * that basis, so a value of another type under one of these keys fails with
	 * ClassCastException.
	 */
	private final Map attributes = new HashMap();
	private final Map extendedAttributes = new HashMap();
	
    public FileAttributes(Long size, Integer uid, Integer gid, Integer perms,
				Long atime, Long mtime, Map extended) {
    	putOrRemove(sizeKey, size, attributes);
    	putOrRemove(uidKey, uid, attributes);
    	putOrRemove(gidKey, gid, attributes);
    	putOrRemove(permissionsKey, perms, attributes);
    	putOrRemove(accessTimeKey, atime, attributes);
    	putOrRemove(modificationTimeKey, mtime, attributes);
    	
    	if (extended != null) {
    		for (Iterator keys = extended.keySet().iterator(); keys.hasNext(); ) {
    			byte[] key = (byte[])keys.next();
    			// Byte-array keys hash by identity, so getExtended later finds a value only when
    			// handed this same array instance; entries whose value is null are left out.
    			putOrRemove(key, (byte[])extended.get(key), extendedAttributes);
    		}
    	}
	}
    
    /**
     * Builds the attributes from a file listing entry; times are converted to seconds.
     */
    public FileAttributes(FileInfo f) {
    	// Directories get no size, and uid and gid stay unset. The access time is filled from the
    	// modification time, and both are divided by 1000 with truncation, so 1999 ms becomes 1
    	// second.
    	this(f.getType() != 'd' ? new Long(f.getLength()) : null, null, null, 
    			new Integer(f.getPermissions().toInteger()), 
    			new Long(f.getModificationTime() / 1000),
    			new Long(f.getModificationTime() / 1000),
    			null);
    }

	/**
	 * @return Returns the size.
	 */
	public Long getSize() {
		return (Long)attributes.get(sizeKey);
	}
	/**
	 * @return Returns the uid.
	 */
	public Integer getUid() {
		return (Integer)attributes.get(uidKey);
	}
	/**
	 * @return Returns the gid.
	 */
	public Integer getGid() {
		return (Integer)attributes.get(gidKey);
	}
	/**
	 * @return Returns the permissions.
	 */
	public Integer getPermissions() {
		return (Integer)attributes.get(permissionsKey);
	}
	/**
	 * @return Returns the atime.
	 */
	public Long getAccessTime() {
		return (Long)attributes.get(accessTimeKey);
	}
	/**
	 * @return Returns the mtime.
	 */
	public Long getModificationTime() {
		return (Long)attributes.get(modificationTimeKey);
	}
	
	public Set getExtendedKeys() {
		return extendedAttributes.keySet();
	}

	public byte[] getExtended(byte[] key) {
		return (byte[])extendedAttributes.get(key);
	}
    
    public String toString() {
		StringBuffer b = new StringBuffer();

    	// Labels are taken out of array order (4, 5, 0, 3, 2, 1), each placed before its value; an
    	// unset attribute is appended as the text null.
    	b.append(lookupNames[4])
    		.append(getSize())
    		.append(lookupNames[5])
    		.append(getUid())
    		.append(lookupNames[0])
    		.append(getGid())
    		.append(lookupNames[3])
    		.append(getPermissions())
    		.append(lookupNames[2])
    		.append(getAccessTime())
    		.append(lookupNames[1])
    		.append(getModificationTime());

		return b.toString();
    }

	private void putOrRemove(Object key, Object value, Map map) {
		Assert.notNull(key);
		
		if (value != null) {
			map.put(key, value);
		} else {
			map.remove(key);
		}
	}
    
    private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char)(chars[0] ^ (char)'D');
		}
		return chars;
	}

	/**
	 * XORs each char in place with a mask picked by index modulo 5, so index 7 uses 7 % 5 = 2 and
	 * mask 13, then interns the result.
	 */
	private static String xorDecode(char[] data) {
		for (int i = 0; i < data.length; i++) {
			int mask;
			switch (i % 5) {
				case 0 : mask = 66; break;
				case 1 : mask = 112; break;
				case 2 : mask = 13; break;
				case 3 : mask = 109; break;
				default : mask = 68;
			}
			
			data[i] = (char)(data[i] ^ (char)mask);
		}
		
		return new String(data).intern();
	}
    private static final String[] lookupNames = new String[] {
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
    };
}
