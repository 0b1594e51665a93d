/*
 * Adapts a DBAuthenticationServiceDescriptor to the DbAuthenticationConfig and
 * DbAuthenticationConfig2 interfaces. Every getter and setter reads or writes the wrapped
 * descriptor directly, and the wrapper keeps no other state. Account templates are stored as the
 * root of a FilteringAccountSource and rebuilt on each read. The hasher is stored as a class name
 * and instantiated reflectively on each read.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.authentication.DbAuthenticationConfig;
import com.elrorio.inet.mft.authentication.DbAuthenticationConfig2;
import com.elrorio.inet.mft.authentication.Hasher;
import com.elrorio.inet.mft.common.Account2;
import com.elrorio.inet.mft.common.FilteringAccountSource;
import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

final class DbAuthenticationServiceWrapper implements DbAuthenticationConfig, DbAuthenticationConfig2 {
		
	private final DBAuthenticationServiceDescriptor descriptor;
		
	/**
	 * Rejects a null descriptor before wrapping it; create() starts from a new default descriptor
	 * instead.
	 */
	public static DbAuthenticationServiceWrapper of(DBAuthenticationServiceDescriptor descriptor) {
		Assert.notNull(descriptor);
		return new DbAuthenticationServiceWrapper(descriptor);
	}
		
	public static DbAuthenticationServiceWrapper create() {
		return new DbAuthenticationServiceWrapper(new DBAuthenticationServiceDescriptor());
	}
	
	private DbAuthenticationServiceWrapper(DBAuthenticationServiceDescriptor descriptor) {
		this.descriptor = descriptor;
	}
	
	public DBAuthenticationServiceDescriptor getDescriptor() {
		return descriptor;
	}
	
	public String getUrl() {
		return descriptor.getUrl();
	}

	public void setUrl(String url) {
		descriptor.setUrl(url);
	}

	public String getUsername() {
		return descriptor.getUsername();
	}

	public void setUsername(String userName) {
		descriptor.setUsername(userName);
	}

	public String getPassword() {
		return descriptor.getPassword();
	}

	public void setPassword(String password) {
		descriptor.setPassword(password);
	}

	public String getSql() {
		return descriptor.getSql();
	}

	public void setSql(String sql) {
		descriptor.setSql(sql);
	}

	/**
	 * Builds a new FilteringAccountSource from the stored template on every call, so callers get
	 * distinct objects; a template string that StringTools does not accept as valid yields null.
	 */
	public Account2 getAccountTemplate() {
		return StringTools.isValidString(descriptor.getAccountTemplate()) ? new FilteringAccountSource(descriptor.getAccountTemplate()) : null;
	}

	/**
	 * When ServerFlags.controlFlag is 0, a FilteringAccountSource keeps its root in the
	 * descriptor; every other value, null included, leaves the stored template cleared.
	 */
	public void setAccountTemplate(Account2 accountTemplate) {
		if (accountTemplate instanceof FilteringAccountSource) {
			descriptor.setAccountTemplate(((FilteringAccountSource)accountTemplate).getRoot());
			if (ServerFlags.controlFlag == 0) {
				return;
			}
		}
		descriptor.setAccountTemplate(null);
	}

	/**
	 * Creates a new Hasher through the no-argument constructor of the stored class name on each
	 * call. A blank name returns null, and any load, access, instantiation or cast failure is
	 * rethrown wrapped in a RuntimeException.
	 */
	public Hasher getHasher() {
		String hasherClassName = descriptor.getHasherClassName();
		if (!StringTools.isValidString(hasherClassName)) {
			return null;
		}
		try {
			return (Hasher)Class.forName(hasherClassName).newInstance();
		} catch (Throwable throwable) {
			throw new RuntimeException(throwable);
		}
	}

	/**
	 * Only the class name is stored, so any state in the given hasher is lost, and the class needs
	 * an accessible no-argument constructor for getHasher to recreate it. Null is stored as an
	 * empty string, which getHasher reads back as null.
	 */
	public void setHasher(Hasher hasher) {
		descriptor.setHasherClassName(hasher != null ? hasher.getClass().getName() : "");
	}

	public String getStatementType() {
		return descriptor.getStatementType();
	}

	public void setStatementType(String statementType) {
		descriptor.setStatementType(statementType);
	}
	
}
