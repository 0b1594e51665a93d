package com.elrorio.inet.vfs;

import com.elrorio.Sha1Digest2;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 Represents a virtual virtualFileSystem user account consisting of account data such
 as login name, password and privileges. An accont gives access to a specific subst of
 VirtualFile objects in a VirtualFileSystem by setting the VirtualFileDescriptor
 objects as the resources
 @see VirtualFile
 @see VirtualFileDescriptor
 @see VirtualFileSystem
 */
public final class Account {
	private static final String strings[] = {
		decodeXor(toXorChars("")),
		decodeXor(toXorChars(""))
	};
	
	private static final int MAX_PASSWORD_HISTORY = 100;
	private String username;
	private String login;
	private byte[] passwordHash;
	private VirtualFileDescriptor resources[];
	private Date expirationDate;
	private boolean secured;
	private boolean enabled;
	private String groupName;
	private boolean passwordChangingAllowed;
	private String bindedKeys[];
	private boolean emailFileTransferAllowed;
	private String emailAddress;
	private Quota uploadsQuota;
	private Quota downloadsQuota;
	private Quota transfersQuota;
	private Date passwordDate;
	private List passwordHistory;
	private Map options;
	private String owner;
	private DomainAdministration administration;
	static Class cachedClass;

	/**
	 Constructs an Account
	 @param username  username
	 @param login login this account
	 @param password the account password
	 @param resources the resources available to the user
	 @param expirationDate the expiration date of this account
	 */
	public Account(final String username, final String login,
								 final char[] password,
								 final VirtualFileDescriptor[] resources,
								 final Date expirationDate) {
		bindedKeys = new String[0];
		passwordHistory = new ArrayList();
		options = new HashMap();

		setUsername(username);
		Assert.isValidString(login);
		this.login = login;
		setPassword(password);
		setResources(resources);
		setExpirationDate(expirationDate);
		setEnabled(true);
	}

	/**
	 Constructs an Account
	 @param username username
	 @param login login this account
	 @param passwordHash the account password hash
	 @param resources the resources available to the user
	 @param expirationDate the expiration date of this account
	 @throws CloneNotSupportedException
	 */
	public Account(final String username, final String login,
								 final byte[] passwordHash,
								 final VirtualFileDescriptor[] resources,
								 final Date expirationDate) throws
			CloneNotSupportedException {
		bindedKeys = new String[0];
		passwordHistory = new ArrayList();
		options = new HashMap();
		setUsername(username);
		Assert.isValidString(login);
		this.login = login;
		setPasswordHash(passwordHash);
		setResources(resources);
		setExpirationDate(expirationDate);
		setEnabled(true);
	}

	/**
	 Copy constructor
	 @param account Account to copy
	 */
	public Account(Account account) {
		try {
			this.username = account.username;
			this.login = account.login;
			this.passwordHash = account.passwordHash;
			this.resources = account.resources.clone();
			this.expirationDate = account.expirationDate;
			this.secured = account.secured;
			this.enabled = account.enabled;
			this.groupName = account.groupName;
			this.passwordChangingAllowed = account.passwordChangingAllowed;
			this.bindedKeys = account.bindedKeys.clone();
			this.emailFileTransferAllowed = account.emailFileTransferAllowed;
			this.emailAddress = account.emailAddress;
			this.uploadsQuota = (account.uploadsQuota != null? new Quota(
					account.uploadsQuota) : null);
			this.downloadsQuota = (account.downloadsQuota != null? new Quota(
					account.downloadsQuota) : null);
			this.transfersQuota = (account.transfersQuota != null? new Quota(
					account.transfersQuota) : null);
			this.passwordDate = account.passwordDate;
			this.passwordHistory = new ArrayList(account.passwordHistory);
			this.options = new HashMap(account.options);
			this.owner = account.owner;
			this.administration = (account.administration != null? new DomainAdministration(
					account.administration) : null);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 Returns the username
	 @return Account user name
	 */
	public String getUsername() {
		return username;
	}

	/**
	 Sets the username
	 @param username user name
	 */
	public void setUsername(final String username) {
		Assert.notNull(username);
		this.username = username;
	}

	/**
	 Returns the login name of the account
	 @return login name of the account
	 */
	public String getLogin() {
		return login;
	}

	/**
	 Returns the hashed password for this account
	 @return  hashed password
	 @throws CloneNotSupportedException
	 */
	public byte[] getPasswordHash() throws CloneNotSupportedException {
		return passwordHash.clone();
	}

	/**
	 Sets the password hash in this account
	 @param passwordHash password hash
	 @throws CloneNotSupportedException
	 */
	public void setPasswordHash(final byte[] passwordHash) throws
			CloneNotSupportedException {
		this.passwordHash = passwordHash.clone();
	}

	/**
	 Sets the password for this account
	 @param password account password
	 */
	public void setPassword(final char[] password) {
		byte[] passwordHash = null;
		if (password.length > 0) {
			passwordHash = computePasswordHash(password);
		} else {
			passwordHash = new byte[0];
		}
		if (this.passwordHash != null && this.passwordHash.length > 0) {
			passwordHistory.add(0, HexFormat.formatData(this.passwordHash));
			if (passwordHistory.size() > MAX_PASSWORD_HISTORY) {
				passwordHistory.remove(passwordHistory.size() - 1);
			}
		}
		this.passwordHash = passwordHash;
		passwordDate = new Date();
	}

	/**
	 Finds whether password is used in history
	 @param password original text password
	 @param historyDepth depth for used password search
	 @return true, if specified password is used
	 */
	public boolean isUsedPassword(final char[] password,
																final int historyDepth) {
		Assert.greater(historyDepth, 0L, strings[1]);
		// -1 means include current password in history. 
		int histDepth = historyDepth - 1;
		String hashData = null;
		if (password.length > 0) {
			byte hashSeq[] = computePasswordHash(password);
			hashData = HexFormat.formatData(hashSeq);
		} else {
			hashData = HexFormat.formatData(new byte[0]);
		}
		int to = histDepth > passwordHistory.size()? passwordHistory.size() :
				histDepth;
		for (int i = 0; i < to; i++) {
			if (hashData.equals(passwordHistory.get(i))) {
				return true;
			}
		}
		return passwordHash.length > 0
				&& hashData.equals(HexFormat.formatData(passwordHash));
	}

	/**
	 Whether this account accepts the provided password
	 @param password password in clear text
	 @return true if the password is correct, otehrwise false
	 */
	public boolean accepts(final char[] password) {
		Assert.notNull(password);
		return passwordHash.length == 0
				|| Arrays.equals(passwordHash, computePasswordHash(password));
	}

	/**
	 Returns the resources (VirtualFileDescriptor objects that form the
	 virtual filesystem tree) that this account allows access to
	 @return array of available resources
	 */
	public VirtualFileDescriptor[] getResources() {
		try {
			return resources.clone();
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 Sets the resources available to this account
	 @param resources array of available resources
	 */
	public void setResources(final VirtualFileDescriptor[] resources) {
		try {
			this.resources = resources.clone();
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 Returns the date on which this account expires
	 @return date after which the account is expired
	 */
	public Date getExpirationDate() {
		return expirationDate;
	}

	/**
	 Sets the date on which this account expires
	 @param expirationDate date the accounts expires
	 */
	public void setExpirationDate(final Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	/**
	 Whether this account is expired, that is, whether the current system
	 date falls after the date configured as the expiration date
	 @return true if this account is expired, otherwise false
	 */
	public boolean isExpired() {
		return expirationDate != null
				&& expirationDate.getTime() < System.currentTimeMillis();
	}

	/**
	 Returns whether this account is considered to be "secured"
	 @return true if this account is considered to be secured, otherwise false;
	 */
	public boolean isSecured() {
		return secured;
	}

	/**
	 Sets whether this account is secured
	 @param secured true if this account should be secured, otheriwse false
	 */
	public void setSecured(final boolean secured) {
		this.secured = secured;
	}

	/**
	 Whether this account is enabled
	 @return true is this account is enabled, otherwise false
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 Sets whether this account is enabled
	 @param enabled true if this account is enabled, otherwise false 
	 */
	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 Returns the group name assigned to this account
	 @return group name
	 */
	public String getGroupName() {
		return groupName;
	}

	/**
	 Sets the group name assigned to this account
	 @param groupName group name
	 */
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 Allows the client to change their password
	 @see #setPasswordChangingAllowed(boolean)
	 @return true if password changing is allowed, otherwise false
	 */
	public boolean getPasswordChangingAllowed() {
		return passwordChangingAllowed;
	}

	/**
	 Sets whether the client is allowed to change their password
	 @see #getPasswordChangingAllowed()
	 @param passwordChangingAllowed true if password changing is allowed,
	 otherwise false
	 */
	public void setPasswordChangingAllowed(final boolean passwordChangingAllowed) {
		this.passwordChangingAllowed = passwordChangingAllowed;
	}

	/**
	 Returns an array of key names that this account is "bound" to
	 @return array of key names
	 */
	public String[] getBindedKeys() {
		return bindedKeys;
	}

	/**
	 Sets the bound key names for this account
	 @param bindedKeys array of binded key names
	 */
	public void setBindedKeys(final String[] bindedKeys) {
		this.bindedKeys = bindedKeys;
	}

	/**
	 Returns whether this account is allowed to upload/download files for email
	 delivery
	 @return true if emailing files is allowed, otherwise false
	 */
	public boolean isEmailFileTransferAllowed() {
		return emailFileTransferAllowed;
	}

	/**
	 Sets whether this account is allowed to upload/download files for email
	 delivery
	 @param emailFileTransferAllowed true if emailing files is allowed, otherwise
	 false
	 */
	public void setEmailFileTransferAllowed(
			final boolean emailFileTransferAllowed) {
		this.emailFileTransferAllowed = emailFileTransferAllowed;
	}

	/**
	 Returns the email address for this account
	 @return email address
	 */
	public String getEmailAddress() {
		return emailAddress;
	}

	/**
	 Sets the email address for this account
	 @param emailAddress email address
	 */
	public void setEmailAddress(final String emailAddress) {
		this.emailAddress = emailAddress;
	}

	/**
	 Returns the total upload quota assigned to the clietn for this account
	 @return upload quota
	 */
	public Quota getUploadsQuota() {
		return uploadsQuota;
	}

	/** Sets the total upload quota for this account
	 @param uploadsQuota upload quota
	 */
	public void setUploadsQuota(Quota uploadsQuota) {
		this.uploadsQuota = uploadsQuota;
	}

	/**
	 Returns the total download quota assigned to the client for this account
	 @return download quota
	 */
	public Quota getDownloadsQuota() {
		return downloadsQuota;
	}

	/** Sets thetotal download quota for this account
	 @param downloadsQuota download quota
	 */
	public void setDownloadsQuota(Quota downloadsQuota) {
		this.downloadsQuota = downloadsQuota;
	}

	/**
	 Returns the total transfer quota assigne dto this account
	 @see #setTransfersQuota(Quota)
	 @return transfers quota
	 */
	public Quota getTransfersQuota() {
		return transfersQuota;
	}

	/**
	 Sets the total transfer quota for this account
	 @see #getTransfersQuota()
	 @param transfersQuota transfers quota
	 */
	public void setTransfersQuota(Quota transfersQuota) {
		this.transfersQuota = transfersQuota;
	}

	/**
	 Retrieves the date of this password
	 @return password date
	 */
	public Date getPasswordDate() {
		return passwordDate;
	}

	/** Sets the date of password
	 @param passwordDate password date
	 */
	public void setPasswordDate(Date passwordDate) {
		this.passwordDate = passwordDate;
	}

	/**
	 Retrieves password history (list of password hashes as hex strings).
	 @return password history
	 */
	public List getPasswordHistory() {
		return passwordHistory;
	}

	/**
	 Sets password history (list of password hashes as hex strings).
	 @param passwordHistory password history
	 */
	public void setPasswordHistory(List passwordHistory) {
		Assert.notNull(passwordHistory);
		this.passwordHistory = passwordHistory;
	}

	/**
	 Returns a map of custom options stored with this account
	 @return user options
	 */
	public Map getOptions() {
		return options;
	}

	/**
	 Sets a map of custom options for this account
	 @param options user defined options
	 */
	public void setOptions(Map options) {
		this.options = options;
	}

	/**
	 Retrieves account owner
	 @return account owner
	 */
	public String getOwner() {
		return owner;
	}

	/**
	 Sets account owner.
	 @param owner account owner
	 */
	public void setOwner(String owner) {
		this.owner = owner;
	}

	/**
	 Retrieves administration for this account.
	 @return domain administration
	 */
	public DomainAdministration getAdministration() {
		return administration;
	}

	/**
	 Sets administration for this account.
	 @param administration domain administration
	 */
	public void setAdministration(DomainAdministration administration) {
		this.administration = administration;
	}

	/**
	 Two accounts with the same login are considered equal
	 @param other object to compare to
	 @return true if both accounts have the same login
	 */
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null || !getClass().equals(other.getClass())) {
			return false;
		}
		Account that = (Account) other;
		return login.equals(that.login);
	}

	/**
	 Hashcode is generated by the user login name
	 @return login hash code
	 */
	public int hashCode() {
		return login.hashCode();
	}

	/**
	 Returns the login name of the account
	 @return login name
	 */
	public String toString() {
		return login;
	}

	private byte[] computePasswordHash(final char[] password) {
		return new Sha1Digest2().digest(StringTools.encode(new String(password),
				strings[0]));
	}

	static Class class$(String className) {
		try {
			try {
				return Class.forName(className);
			} catch (java.lang.ClassNotFoundException cnf) {
				throw new NoClassDefFoundError().initCause(cnf);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}



private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1)
        chars[0] ^= 95;
    return chars;
}



private static String decodeXor(char[] chars) {
    for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
        char value = chars[i];
        int key;
        switch (i % 5) {
            case 0:
                key = 109;
                break;
            case 1:
                key = 77;
                break;
            case 2:
                key = 5;
                break;
            case 3:
                key = 77;
                break;
            default:
                key = 95;
                break;
        }

        chars[i] = (char) (value ^ key);
    }
    return new String(chars).intern();
}


private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T{
    throw (T)t;
}
}
