package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 Represents a virtual virtualFileSystem user account template
 consisting of account data such as privileges.
 */
public class AccountTemplate {
	private String name;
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
	private String owner;
	private DomainAdministration administration;
	private Map options;

	/**
	 Constructs an AccountTemplate.
	 @param name account template name
	 @param resources the resources available to the user
	 */
	public AccountTemplate(final String name, final VirtualFileDescriptor[]
												 resources) {
		setName(name);
		setResources(resources);
		bindedKeys = new String[0];
		options = new HashMap();
	}

	// Constructs an empty template
	public AccountTemplate() {
	}

	/**
	 Returns the name of this template
	 @return account template name
	 */
	public String getName() {
		return name;
	}

	/**
	 Sets the name of this template.
	 @param name template name
	 */
	public void setName(final String name) {
		Assert.isValidString(name);
		this.name = name;
	}

	/**
	 Returns the resources (VirtualFileDescriptor objects that form the
	 virtual filesystem tree) that this account allows access to
	 @return array of available resources
	 */
	public VirtualFileDescriptor[] getResources() {
		return resources;
	}

	/**
	 Sets the resources available to this account. Note: this template will
	 not clone passed argument. You must assure that passed array is different
	 per template.
	 @param resources array of available resources
	 */
	public void setResources(final VirtualFileDescriptor[] resources) {
		Assert.notNull(resources);
		this.resources = resources;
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
		Assert.notNull(bindedKeys);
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
		Assert.notNull(options);
		this.options = options;
	}

	/**
	 Creates an Account out of this template.
	 @param username account user name
	 @param login login this account
	 @param password the account password
	 @return account descreibed by this template and specific user properties
	 */
	public Account createAccount(final String username,
															 final String login,
															 final char[] password) {
		try {
			Account account = new Account(username, login, password,
					resources.clone(), expirationDate);
			account.setSecured(secured);
			account.setEnabled(enabled);
			account.setGroupName(groupName);
			account.setPasswordChangingAllowed(passwordChangingAllowed);
			account.setBindedKeys(bindedKeys.clone());
			account.setEmailFileTransferAllowed(emailFileTransferAllowed);
			account.setEmailAddress(emailAddress);
			account.setUploadsQuota(uploadsQuota != null? new Quota(uploadsQuota) :
					null);
			account.setDownloadsQuota(downloadsQuota != null? new Quota(downloadsQuota) :
					null);
			account.setTransfersQuota(transfersQuota != null? new Quota(transfersQuota) :
					null);
			account.setOwner(owner);
			account.setAdministration(administration);
			account.setOptions(new HashMap(options));
			return account;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 Two accounts are equal if their names are equal (case independent).
	 @param other object to compare to
	 @return true, if two accounts equal
	 */
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null || !getClass().equals(other.getClass())) {
			return false;
		}
		AccountTemplate that = (AccountTemplate) other;
		return name.equalsIgnoreCase(that.name);
	}

	/**
	 Hashcode is generated by the template name.
	 @return template hash code
	 */
	public int hashCode() {
		return name.hashCode();
	}

	/**
	 Returns the template name
	 @return  template name
	 */
	public String toString() {
		return name;
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T{
		throw (T)t;
	}
}
