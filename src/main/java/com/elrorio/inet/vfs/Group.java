/*
 * Pairs a name, checked by Assert.isValidString, with a private copy of the descriptors mounted
 * for its members; the constructors go through the same setters, so every path applies the same
 * checks.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

import java.io.Serializable;

/**
 * A named group of accounts sharing resources: the virtual file descriptors
 * mounted for every member.
 */
public final class Group implements Serializable {
	static Class cachedClass;

	private String name;
	private VirtualFileDescriptor resources[];

	public Group(final String name, final VirtualFileDescriptor[] resources) {
		setName(name);
		setResources(resources);
	}

	/**
	 * Goes through the setters, so the copy gets its own array, but the descriptors in it are the
	 * same objects as in the source group.
	 */
	public Group(Group group) {
		this(group.name, group.resources);
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		Assert.isValidString(name);
		this.name = name;
	}

	/**
	 * Returns a new array each time; changing it does not change the group, though its descriptors
	 * are shared.
	 */
	public VirtualFileDescriptor[] getResources() {
		return resources.clone();
	}

	public void setResources(final VirtualFileDescriptor[] resources) {
		Assert.notNull(resources);
		this.resources = resources.clone();
	}

	public String toString() {
		return name;
	}

	static Class class$(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
