package com.elrorio.inet.mft.management.common;

import com.elrorio.util.Assert;

/**
 * This class is the representation of the email service configuration on the server.
 */
public class EmailServiceConfiguration {
	private static final String rangeLabel;
	
	private String host;
	private int port;
	private String connectionType;
	private String username;
	private String password;
	private String encryptionKeyAlias;
	private String signingKeyAlias;
	private String sender;
	private String debugFile;

	private boolean enableAdHocTransfer;
	private boolean enabled;
	
	static {
        rangeLabel = decode(toChars(""));
    }

    private static String decode(char ac[]) {
        int j = ac.length;
        for(int i = 0; i < j; i++)
            ac[i] ^= i % 5 == 0 ? ']' : i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 'Y' : '=' : '\n' : 'M';

        return (new String(ac)).intern();
    }

    private static char[] toChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 'Y';
        return ac;
    }
	
	// Constructor
	
	public EmailServiceConfiguration(String host, int port, String connectionType,
										String username, String password, String encryptionKeyAlias, 
										String signingKeyAlias, String sender, String debugFile, 
										boolean enableAdHocTransfer, boolean enabled) {
		super();
		
		setHost(host);
		setPort(port);
		setConnectionType(connectionType);
		setUsername(username);
		setPassword(password);
		setEncryptionKeyAlias(encryptionKeyAlias);
		setSigningKeyAlias(signingKeyAlias);
		setSender(sender);
		setDebugFile(debugFile);
		setEnableAdHocTransfer(enableAdHocTransfer);
		setEnabled(enabled);
	}

	public EmailServiceConfiguration(){
		//empty constructor
	}
	
	// Getters and setters

	/**
	 * @return Returns the host.
	 */
	public String getHost() {
		return this.host;
	}

	/**
	 * @param host The host to set.
	 */
	public void setHost(String host) {
		Assert.notNull(host);
		
		this.host = host;
	}

	/**
	 * @return Returns the port.
	 */
	public int getPort() {
		return this.port;
	}

	/**
	 * @param port The port to set.
	 */
	public void setPort(int port) {
		Assert.inRangeInclusive(port, 1L, 65535L, rangeLabel);
		
		this.port = port;
	}

	/**
	 * @return Returns the connectionType.
	 */
	public String getConnectionType() {
		return this.connectionType;
	}

	/**
	 * @param connectionType The connectionType to set.
	 */
	public void setConnectionType(String connectionType) {
		Assert.notNull(connectionType);
		
		this.connectionType = connectionType;
	}

	/**
	 * @return Returns the username.
	 */
	public String getUsername() {
		return this.username;
	}

	/**
	 * @param username The username to set.
	 */
	public void setUsername(String username) {
		Assert.notNull(username);
		
		this.username = username;
	}

	/**
	 * @return Returns the password.
	 */
	public String getPassword() {
		return this.password;
	}

	/**
	 * @param password The password to set.
	 */
	public void setPassword(String password) {
		Assert.notNull(password);
		
		this.password = password;
	}

	/**
	 * @return Returns the encryptionKeyAlias.
	 */
	public String getEncryptionKeyAlias() {
		return this.encryptionKeyAlias;
	}

	/**
	 * @param encryptionKeyAlias The encryptionKeyAlias to set.
	 */
	public void setEncryptionKeyAlias(String encryptionKeyAlias) {
		Assert.notNull(encryptionKeyAlias);
		
		this.encryptionKeyAlias = encryptionKeyAlias;
	}

	/**
	 * @return Returns the signingKeyAlias.
	 */
	public String getSigningKeyAlias() {
		return this.signingKeyAlias;
	}

	/**
	 * @param signingKeyAlias The signingKeyAlias to set.
	 */
	public void setSigningKeyAlias(String signingKeyAlias) {
		Assert.notNull(signingKeyAlias);
		
		this.signingKeyAlias = signingKeyAlias;
	}

	/**
	 * @return Returns the sender.
	 */
	public String getSender() {
		return this.sender;
	}

	/**
	 * @param sender The sender to set.
	 */
	public void setSender(String sender) {
		Assert.notNull(sender);
		
		this.sender = sender;
	}

	/**
	 * @return Returns the debugFile.
	 */
	public String getDebugFile() {
		return this.debugFile;
	}

	/**
	 * @param debugFile The debugFile to set.
	 */
	public void setDebugFile(String debugFile) {
		this.debugFile = debugFile;
	}

	/**
	 * @return Returns the enableAdHocTransfer.
	 */
	public boolean isEnableAdHocTransfer() {
		return this.enableAdHocTransfer;
	}

	/**
	 * @param enableAdHocTransfer The enableAdHocTransfer to set.
	 */
	public void setEnableAdHocTransfer(boolean enableAdHocTransfer) {
		this.enableAdHocTransfer = enableAdHocTransfer;
	}

	/**
	 * @return Returns the enabled.
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * @param enabled The enabled to set.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
