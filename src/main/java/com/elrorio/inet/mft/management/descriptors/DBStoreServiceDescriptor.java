package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.datastore.DatastoreConnectionInfo;
import com.elrorio.inet.mft.datastore.DatastoreConnectionSettings;
import com.elrorio.util.Assert;

/**
 * DB descriptor.
 */
public class DBStoreServiceDescriptor implements DatastoreServiceDescriptor, DatastoreConnectionSettings,
        DatastoreConnectionInfo {


    private String url;
    private String username;
    private String password;


    public DBStoreServiceDescriptor(String url, String username, String password) {
        setUrl(url);
        setUsername(username);
        setPassword(password);
    }

    public DBStoreServiceDescriptor() {
    }

    public DBStoreServiceDescriptor(DBStoreServiceDescriptor source) {
        url = source.url;

        username = source.username;
        password = source.password;
    }


    /**
     * @return The URL used to connect to database server.
     */
    public String getUrl() {
        return url != null ? url : "";
    }

    /**
     * @param url The URL used to connect to database server.
     */
    public void setUrl(String url) {
        Assert.isValidString(url);

        this.url = url;
    }

    /**
     * @return The user name used to connect to database server.
     */
    public String getUsername() {
        return username != null ? username : "";
    }

    /**
     * @param username The user name used to connect to database server.
     */
    public void setUsername(String username) {
        Assert.notNull(username);

        this.username = username;
    }

    /**
     * @return The user password used to connect to database server.
     */
    public String getPassword() {
        return password != null ? password : "";
    }

    /**
     * @param password The user password used to connect to database server.
     */
    public void setPassword(String password) {
        Assert.notNull(password);

        this.password = password;
    }


    public boolean equals(Object that) {
        if (this == that)
            return true;
        if (that == null || getClass() != that.getClass())
            return false;

        DBStoreServiceDescriptor other = (DBStoreServiceDescriptor) that;
        return url.equals(other.url);
    }

    public int hashCode() {
        return url.hashCode();
    }


    private static final String displayName = xorDecode(
            toXorChars("")
    );


    public String toString() {
        return displayName;
    }

	static private char[] toXorChars(String source) {
		char[] chars = source.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0xc;
		}
		return chars;
	}

	// Removes the repeating five-key XOR mask from an embedded string.
	static private String xorDecode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 101;
					break;
				case 1:
					key = 97;
					break;
				case 2:
					key = 97;
					break;
				case 3:
					key = 31;
					break;
				default:
					key = 12;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
