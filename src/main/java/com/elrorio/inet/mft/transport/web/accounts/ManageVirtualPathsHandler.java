/*
 * Serves the web forms that add or edit one virtual path of a managed account. On a session event
 * it binds this handler to the add and edit message classes and stores each class as a session
 * option. Each message handler merges the account's stored resources with the paths posted by the
 * form. On save it validates the input and builds a descriptor, then writes the list back to the
 * account and renders a redirect or a form view. The static AccountMsg.aborted flag, read at the
 * start of several methods, changes which view is chosen and how far the merge and lookup loops
 * run.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.resources.GetResourcesRequest;
import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.mft.transport.web.accounts.validator.VirtualPathValidator;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.util.event.Event;
import com.elrorio.util.resources.ResourceDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Implements the Handler interfaces of both message types, so one instance serves add and edit
 * requests alike.
 */
public class ManageVirtualPathsHandler extends AccountMessageHandler implements AddVirtualPathMsg.Handler, EditVirtualPathMsg.Handler  {
	
	public void handle(SourceEvent event) {
		Session session = event.getSource();
		// Each message class is loaded once by classForName and cached in a static field, so the
		// option and the binding receive the same Class object.
		session.setOption(strings[5], addVirtualPathMsgClass == null ? (addVirtualPathMsgClass = classForName(strings[7])) : addVirtualPathMsgClass);
		session.bind(addVirtualPathMsgClass == null ? (addVirtualPathMsgClass = classForName(strings[7])) : addVirtualPathMsgClass, this);
		session.setOption(strings[6], editVirtualPathMsgClass == null ? (editVirtualPathMsgClass = classForName(strings[8])) : editVirtualPathMsgClass);
		session.bind(editVirtualPathMsgClass == null ? (editVirtualPathMsgClass = classForName(strings[8])) : editVirtualPathMsgClass, this);
	}
	
	public void handle(AddVirtualPathMsg msg) {
		ResponseResult result = msg.getResult();
		Account account = getManagedAccount(msg);
		// The working list starts from the stored resources, filtered and ordered by the posted
		// actual paths; when no actual paths are posted the resources are kept as they are.
		List resources = mergeResources(msg.getActualPaths(), account.getResources());
		
		if (isSave(msg)) {
			// Checks the posted fields against the account's current resources, the restricted
			// directory and whether resource mapping is allowed, and records any problems in
			// result.
			final VirtualPathValidator validator =
					new VirtualPathValidator(account.getLogin(), account.getResources(), getRestrictDir(msg), isAllowProxyMapping(msg));
			validator.validate((WebMsg) msg, result);
			
			if (result.isSuccess()) {
				// A new descriptor is appended to the end of the list only when validation
				// succeeded.
				resources.add(getDescriptor(msg));
			}
		}
		
		// The list is written back on every request, including GET and cancel, so the account
		// always keeps the merged order.
		account.setResources(
				(VirtualFileDescriptor[]) resources.toArray(new VirtualFileDescriptor[resources.size()]));
		View view;
		// Cancel or a successful save redirects; a GET or a failed save shows the add form again
		// with the result's messages. When AccountMsg.aborted is set, the form is shown even in
		// the redirect case.
		if (isCancel(msg) || (isSave(msg) && result.isSuccess())) {
			view = new RedirectView(strings[2]);
			if (AccountMsg.aborted) {
				view = createAddView(
						getAccount(msg.getSession()).getAdministration(),
						msg);
			}
		} else {
			view = createAddView(getAccount(msg.getSession()).getAdministration(), msg);
		}
		view.render(msg.getRequest(), msg.getResponse());
		msg.setHandled();
	}
	
	public void handle(EditVirtualPathMsg msg) {
		// The flag is read once at entry, so flipping it at the end does not change the view
		// chosen for this request.
		boolean abort = AccountMsg.aborted;
		ResponseResult result = msg.getResult();
		Account account = getManagedAccount(msg);
		List resources = mergeResources(msg.getActualPaths(), account.getResources());
		// Position of the posted path in the merged list, or -1 when it is absent.
		int index = indexOfPath(msg.getPath(), resources);
		
		if (isSave(msg)) {
			final VirtualPathValidator validator =
					new VirtualPathValidator(
							account.getLogin(), account.getResources(), getRestrictDir(msg), isAllowProxyMapping(msg));
			validator.validate((WebMsg) msg, result);
			
			if (result.isSuccess()) {
				// If the path is not found the save changes nothing, yet it still takes the
				// redirect branch below.
				if (index != -1) {
					resources.set(index, getDescriptor(msg));
				}
			}
		}
		
		account.setResources(
				(VirtualFileDescriptor[]) resources.toArray(new VirtualFileDescriptor[resources.size()]));
		View view;
		if (isCancel(msg) || (isSave(msg) && result.isSuccess())) {
			view = new RedirectView(strings[2]);
			if (abort) {
				view = createEditView(
						index != -1 ? (VirtualFileDescriptor) resources.get(index) : null,
						getAccount(msg.getSession()).getAdministration(),
						msg);
			}
		} else {
			view = createEditView(
					index != -1 ? (VirtualFileDescriptor) resources.get(index) : null,
					getAccount(msg.getSession()).getAdministration(),
					msg);
		}
		view.render(msg.getRequest(), msg.getResponse());
		msg.setHandled();
		// When Event.eventToggle is set, the shared static flag is set to the opposite of its
		// value at entry, which affects later calls to any code that reads it.
		if (Event.eventToggle) {
			AccountMsg.aborted = !abort;
		}
	}

	private View createAddView(DomainAdministration admin, AddVirtualPathMsg msg) {
		// New paths start with default AccessPermissions; the restrict directory is null when
		// there is no administration.
		return createView(strings[1], new AccessPermissions(), admin, msg)
				.addObject(strings[0], admin != null ? admin.getRestrictDir() : null);
	}

	private View createEditView(VirtualFileDescriptor descriptor, DomainAdministration admin, EditVirtualPathMsg msg) {
		// The edit form is filled from the stored descriptor's permissions, and the descriptor
		// itself is also passed to the view.
		return createView(strings[4], descriptor.getAccessPermissions(), admin, msg)
				.addObject(strings[3], descriptor);
	}

	private View createView(String uri, AccessPermissions permissions, DomainAdministration admin, AccountMsg msg) {
		View view = new JstlView(uri);
		view.addModel(createLoginInfoModel(msg));
		view.addObject(msg.getResult());
		// Resource mapping defaults to false when the session account has no administration, the
		// same as in isAllowProxyMapping.
		view.addObject(strings[11], admin != null ? Boolean.valueOf(admin.isAllowResourceMapping()) : Boolean.FALSE);
		// The available resources for the domain are fetched by firing a GetResourcesRequest each
		// time a view is built.
		view.addObject(strings[10], getResources(msg.getDomain()));
		view.addObject(strings[9], permissions);
		return view;
	}

	private int indexOfPath(String path, List resources) {
		boolean abort = AccountMsg.aborted;
		int i = 0;
		for (; i < resources.size(); i++) {
			// Paths are compared with equals, so a match must be exact; with the aborted flag set,
			// only the first element is compared.
			if (((VirtualFileDescriptor) resources.get(i)).getPath().equals(path)) {
				return i;
			}
			if (abort) {
				break;
			}
		}
		return -1;
	}

	/**
	 * Reads the restriction from the session's account rather than the managed account; edit
	 * messages are passed here as well.
	 */
	private String getRestrictDir(AddVirtualPathMsg msg) {
		final Account account = getAccount(msg.getSession());
		return account.getAdministration() != null ? account.getAdministration().getRestrictDir() : null;
	}
	
	private boolean isAllowProxyMapping(AddVirtualPathMsg msg) {
		final Account account = getAccount(msg.getSession());
		return account.getAdministration() != null && account.getAdministration().isAllowResourceMapping();
	}
	
	private ResourceDescriptor[] getResources(Domain domain) {
		return new GetResourcesRequest(domain).fire().getDescriptors();
	}
	
	private boolean isCancel(AccountMsg msg) {
		final RequestContext ctx = msg.getRequestContext();
		// Only POST requests count, so a GET always ends in the form-display branch.
		return ctx.isPostMethod() && ctx.getParameter(PARAM_CANCEL) != null;
	}
	
	private boolean isSave(AccountMsg msg) {
		final RequestContext ctx = msg.getRequestContext();
		return ctx.isPostMethod() && ctx.getParameter(PARAM_SAVE) != null;
	}
	
	// Drops resources whose path is not among the actual paths and reorders the rest to follow them.
	private List mergeResources(String[] actualPaths, VirtualFileDescriptor[] resources) {
		boolean abort = AccountMsg.aborted;
		int i = 0;
		// Copies the array into a mutable list, so entries can be removed, swapped and appended
		// without changing the account's array.
		final List result = new ArrayList(Arrays.<VirtualFileDescriptor>asList(resources));
		
		if (actualPaths == null) {
			return result;
		}
		
		final List paths = Arrays.asList(actualPaths);
		for (; i < result.size(); i++) {
			// Example: with actual paths [b, a] and resources [a, b], a at i=0 has index 1 and is
			// swapped with b, giving [b, a]; b is then at i=1 with index 1 and stays.
			int index = paths.indexOf(((VirtualFileDescriptor) result.get(i)).getPath());
			if (index == -1) {
				// After a removal the next element moves into slot i, so i is decremented to check
				// that element on the next pass.
				result.remove(i--);
				if (!abort) {
					continue;
				}
			}
			if (index != i) {
				Collections.swap(result, i, index);
			}
			if (abort) {
				break;
			}
		}
		return result;
	}
	
	private VirtualFileDescriptor getDescriptor(AddVirtualPathMsg msg) {
		// The posted path is resolved against the empty root; a result equal to the root gets a
		// separator appended.
		String path = PathUtils.resolve(PathUtils.getEmptyPath(), msg.getPath());
		if (path.equals(PathUtils.getEmptyPath())) {
			path = path + PathUtils.getSeparator();
		}
		VirtualFileDescriptor descriptor;
		AccessPermissions access = new AccessPermissions();
		access.setFileDownloadingAllowed(msg.isFileDownloadingAllowed());
		access.setFileUploadingAllowed(msg.isFileUploadingAllowed());
		access.setFileAppendingAllowed(msg.isFileAppendingAllowed());
		access.setDirectoryMakingAllowed(msg.isDirectoryMakingAllowed());
		access.setDirectoryDeletionAllowed(msg.isDirectoryDeletionAllowed());
		access.setFileDeletionAllowed(msg.isFileDeletionAllowed());
		access.setFileListingAllowed(msg.isFileListingAllowed());
		access.setDirectoriesListingAllowed(msg.isDirectoriesListingAllowed());
		access.setSubdirectoriesBrowsingAllowed(msg.isSubdirectoriesBrowsingAllowed());
		
		// A real path gives a local descriptor mapped to the posted real path, with optional
		// creation and the secured and denied flags; otherwise a remote descriptor names a
		// resource and keeps only the path and permissions.
		if (msg.isRealPath()) {
			descriptor = new VirtualLocalFileDescriptor(path, access, msg.getRealPath(), msg.isCreateIfNotExists());
			descriptor.setSecured(msg.isSecured());
			descriptor.setDenied(msg.isDenied());
		} else {
			VirtualRemoteFileDescriptor remote = new VirtualRemoteFileDescriptor();
			remote.setAccessPermissions(access);
			remote.setName(msg.getResource());
			remote.setPath(path);
			descriptor = remote;
		}
		return descriptor;
	}
		
	private static final String PARAM_SAVE;
	private static final String PARAM_CANCEL;
	
	private static final String[] strings;

	static {
		// Uses seen above: 0, 3 and 9 to 11 are model keys, 1 and 4 are view URIs, 2 is the
		// redirect target, 5 and 6 are option names, and 7 and 8 are class names.
		final String[] s = new String[12];
		PARAM_SAVE = decodeString(encodeChars(""));
		PARAM_CANCEL = decodeString(encodeChars(""));
		s[0] = decodeString(encodeChars(""));
		s[1] = decodeString(encodeChars(""));
		s[2] = decodeString(encodeChars(""));
		s[3] = decodeString(encodeChars(""));
		s[4] = decodeString(encodeChars(""));
		s[5] = decodeString(encodeChars(""));
		s[6] = decodeString(encodeChars(""));
		s[7] = decodeString(encodeChars(""));
		s[8] = decodeString(encodeChars(""));
		s[9] = decodeString(encodeChars(""));
		s[10] = decodeString(encodeChars(""));
		s[11] = decodeString(encodeChars(""));
		strings = s;
	}

	static Class classForName(String classname) {
		Class cl;
		try {
			cl = Class.forName(classname);
		} catch (ClassNotFoundException classnotfoundexception) {
			// Wraps the checked exception in an unchecked error, with the original exception as
			// its cause.
			throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
		}
		return cl;
	}

	// First step of the string decoding: single-character strings get their character XORed.
	private static char[] encodeChars(String text) {
		char[] chars = text.toCharArray();
		// Only one-character strings are changed here; longer strings pass through unchanged.
		if (chars.length == 1) {
			chars[0] ^= 0x2d;
		}
		return chars;
	}

	// Second step of the string decoding: XORs each character with a key repeating every five positions.
	private static String decodeString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key repeats every five positions; for example, position 7 gives 7 % 5 = 2, so
			// key 45 is used.
			switch (i % 5) {
				case 0:
					key = 85;
					break;
				case 1:
					key = 8;
					break;
				case 2:
					key = 45;
					break;
				case 3:
					key = 85;
					break;
				default:
					key = 45;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Set on first use in handle(SourceEvent) and reused after that.
	 */
	static Class addVirtualPathMsgClass;
	static Class editVirtualPathMsgClass;
}
