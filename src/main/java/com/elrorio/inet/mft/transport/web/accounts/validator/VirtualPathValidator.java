/*
 * Validates requests that add or edit a virtual path, and reports each problem by setting an error
 * key on the ResponseResult instead of throwing. An add needs a non-blank path that no descriptor
 * given at construction already uses, and then both adds and edits go through validatePath. A
 * real-path mapping is expanded with the account's domain name and this login, made canonical, and
 * must lie within the restrict directory when one is set. A resource mapping needs a resource and
 * needs proxy mapping to be allowed.
 */
package com.elrorio.inet.mft.transport.web.accounts.validator;

import com.elrorio.inet.mft.common.FileRegexpFilter;
import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.accounts.AddVirtualPathMsg;
import com.elrorio.inet.mft.transport.web.accounts.EditVirtualPathMsg;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.StringFilter;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.IOException;

public class VirtualPathValidator implements Validator {

	/**
	 * Substituted into real and restrict paths together with the request's domain name.
	 */
	private String login;

	private boolean allowProxyMapping;

	/**
	 * Existing descriptors, used only to reject an added path that is already mapped.
	 */
	private VirtualFileDescriptor[] resources;

	/**
	 * May be null, which means no restriction; it is expanded the same way as a real path before
	 * comparing.
	 */
	private String restrictDir;

	/**
	 * Read by index, so the order must match the callers: 0 unknown message, 1 duplicate path, 2
	 * missing path, 3 proxy mapping not allowed, 4 missing resource, 5 outside restrict dir, 6
	 * invalid real path.
	 */
	private static final String[] messages = {
		unscramble(toScrambledChars("")), // NON-NLS
		unscramble(toScrambledChars("")), // NON-NLS
		unscramble(toScrambledChars("")), // NON-NLS
		unscramble(toScrambledChars("")), // NON-NLS
		unscramble(toScrambledChars("")), // NON-NLS
		unscramble(toScrambledChars("")), // NON-NLS
		unscramble(toScrambledChars("")) // NON-NLS
	};

	public VirtualPathValidator(String login, String restrictDir, boolean allowProxyMapping) {
		// With an empty descriptor array, an added path never counts as a duplicate.
		this(login, new VirtualFileDescriptor[0], restrictDir, allowProxyMapping);
	}

	public VirtualPathValidator(String login, VirtualFileDescriptor[] resources, String restrictDir,
	                            boolean allowProxyMapping) {
		// login and resources must be non-null, while restrictDir may be null.
		Assert.notNull(login);
		this.login = login;
		Assert.notNull(resources);

		this.resources = resources;
		this.restrictDir = restrictDir;
		this.allowProxyMapping = allowProxyMapping;
	}

	public void validate(WebMsg msg, ResponseResult result) {
		// Edit is tested first because validatePath accepts an EditVirtualPathMsg as an
		// AddVirtualPathMsg; testing add first would send edits through the duplicate-path check.
		if (msg instanceof EditVirtualPathMsg) {
			validate((EditVirtualPathMsg) msg, result);
			return;
		}
		if (msg instanceof AddVirtualPathMsg) {
			validate((AddVirtualPathMsg) msg, result);
			return;
		}
		throw new IllegalArgumentException(messages[0] + msg);
	}

	public void validate(AddVirtualPathMsg msg, ResponseResult result) {
		String spath = msg.getPath();
		if (!StringTools.isValidString(spath)) {
			result.setErrorKey(messages[2]);
			return;
		}
		// Duplicates are found by exact string equality, so "/a" and "/a/" are different paths.
		if (findDescriptor(spath, resources) != null) {
			result.setErrorKey(messages[1], spath);
			return;
		}

		validatePath(msg, result);
	}

	public void validate(EditVirtualPathMsg msg, ResponseResult result) {
		validatePath(msg, result);
	}

	public void validateRealPath(String realPath, AccountMsg msg, ResponseResult result) {
		if (!StringTools.isValidString(realPath)) {
			result.setErrorKey(messages[6]);
			return;
		}

		// A real path that cannot be expanded or made canonical is reported the same way as a
		// blank one.
		String resolvedPath = resolveLocalPath(realPath, msg);
		if (null == resolvedPath) {
			result.setErrorKey(messages[6]);
			return;
		}

		// A null restrictDir resolves to null, and then no containment check is made.
		String resolvedRestrictDir = resolveLocalPath(restrictDir, msg);
		if (null != resolvedRestrictDir && !isInside(resolvedPath, resolvedRestrictDir)) {
			// The error shows the configured restrictDir, not its expanded form.
			result.setErrorKey(messages[5], restrictDir);
		}
	}

	// true if the path is the directory itself or lies below it
	private static boolean isInside(String path, String dir) {
		// The added separator stops sibling matches: with dir /data/a, the path /data/ab is
		// outside, while /data/a/x is inside.
		String prefix = dir.endsWith(File.separator) ? dir : dir + File.separator;
		return path.equals(dir) || path.startsWith(prefix);
	}

	private void validatePath(AddVirtualPathMsg msg, ResponseResult result) {
		// Real-path mappings skip the resource and proxy checks entirely.
		if (msg.isRealPath()) {
			validateRealPath(msg.getRealPath(), msg, result);
			return;
		}

		// a virtual path
		if (!StringTools.isValidString(msg.getResource())) {
			result.setErrorKey(messages[4]);
			return;
		}

		// A missing resource is reported before a disallowed proxy mapping, because the check
		// above returns first.
		if (!allowProxyMapping) {
			result.setErrorKey(messages[3]);
		}
	}

	private VirtualFileDescriptor findDescriptor(String path, VirtualFileDescriptor[] resources) {
		for (int i = 0, length = resources.length; i < length; i++) {
			VirtualFileDescriptor resource = resources[i];
			if (resource.getPath().equals(path)) {
				return resource;
			}
		}
		return null;
	}

	private String resolveLocalPath(String realPath, AccountMsg msg) {
		if (realPath == null) {
			return null;
		}

		try {
			// The message's domain must be non-null, because its name is read unconditionally.
			String substituteDomain = new FileRegexpFilter(msg.getDomain().getName(), login).apply(realPath);
			// A canonical form removes "." and ".." segments, so isInside compares normalized
			// paths.
			return new File(substituteDomain).getCanonicalPath();
		}
		catch (StringFilter.ProcessException e) {
			// A filter failure or an I/O error both become null, which callers treat as an
			// unresolvable path.
			return null;
		}
		catch (IOException ignore) {
			return null;
		}
	}

	private static char[] toScrambledChars(String source) {
		char[] result = source.toCharArray();
		// A one-character source is XORed with 62 before unscramble runs.
		if (result.length == 1) result[0] ^= 62;
		return result;
	}

	private static String unscramble(char[] string) {
		for (int x = 0, n = string.length; x < n; x++) {
			// Each character is XORed with one of five values chosen by its index mod 5; the
			// result is interned.
			string[x] ^= (int) (x % 5 == 0 ? 16 :
								x % 5 == 1 ? 30 :
								x % 5 == 2 ? 28 :
								x % 5 == 3 ? 91 :
								62) ;
		}
		return new String(string).intern();
	}
}
