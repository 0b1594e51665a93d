/*
 * Reads the fields of an add-virtual-path form: the virtual path, its real path or resource and
 * which of the two was chosen, a list of actual paths, and a set of permission flags. Every flag
 * is true when its parameter is present at all, while the path-type choice is true only when its
 * value matches PATH_TYPE_REAL exactly. accept passes the message to an AddVirtualPathMsg.Handler,
 * which does the work.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class AddVirtualPathMsg extends AccountMsg {

    /**
     * Request parameter names, plus the one parameter value that isRealPath compares against, all
     * built once at class load.
     */
    public static final String PARAM_PATH = decodeString(encodeChars(""));
    public static final String PARAM_REAL_PATH = decodeString(encodeChars(""));
    public static final String PARAM_RESOURCE = decodeString(encodeChars(""));
    public static final String PARAM_PATH_TYPE = decodeString(encodeChars(""));
    public static final String PATH_TYPE_REAL = decodeString(encodeChars(""));
    public static final String PARAM_FILE_DOWNLOADING_ALLOWED = decodeString(encodeChars(""));
    public static final String PARAM_FILE_UPLOADING_ALLOWED = decodeString(encodeChars(""));
    public static final String PARAM_FILE_DELETION_ALLOWED = decodeString(encodeChars(""));
    public static final String PARAM_FILE_APPENDING_ALLOWED = decodeString(encodeChars(""));
    public static final String PARAM_FILE_LISTING_ALLOWED = decodeString(encodeChars(""));
    public static final String PARAM_DIR_MAKING_ALLOWED = decodeString(encodeChars(""));
    public static final String PARAM_DIR_DELETION_ALLOWED = decodeString(encodeChars(""));
    public static final String PARAM_DIR_LISTING_ALLOWED = decodeString(encodeChars(""));
    public static final String PARAM_SUBDIR_BROWSING_ALLOWED = decodeString(encodeChars(""));
    public static final String PARAM_SECURED = decodeString(encodeChars(""));
    public static final String PARAM_DENIED = decodeString(encodeChars(""));
    public static final String PARAM_CREATE_IF_NOT_EXISTS = decodeString(encodeChars(""));
    /**
     * Index 0 is the message name returned by getName and index 1 is the parameter holding the
     * delimited list of actual paths.
     */
    private static final String[] lookupNames = {
            decodeString(encodeChars("")), decodeString(encodeChars(""))
    };

	public AddVirtualPathMsg(final RequestContext requestContext, final ResponseContext responseContext) {
		super(requestContext, responseContext);
	}

	public String getName() {
		return lookupNames[0];
	}

	/**
	 * Splits with the delimiter pattern shared with EditUserMsg, so both messages read path lists
	 * the same way; an absent parameter gives null rather than an empty array, so callers must
	 * check for it.
	 */
	public String[] getActualPaths() {
        final String Paths = requestContext.getParameter(lookupNames[1]);
        return Paths != null ? EditUserMsg.DELIM_PATTERN.split(Paths) : null;
    }

	public String getPath() {
		return requestContext.getParameter(PARAM_PATH);
	}

    public String getRealPath() {
        return requestContext.getParameter(PARAM_REAL_PATH);
    }

    public String getResource() {
        return requestContext.getParameter(PARAM_RESOURCE);
    }

    /**
     * Calling equals on the constant keeps a missing parameter from throwing: null simply gives
     * false, and the match is exact and case-sensitive.
     */
    public boolean isRealPath() {
        return PATH_TYPE_REAL.equals(requestContext.getParameter(PARAM_PATH_TYPE));
    }

    public boolean isCreateIfNotExists() {
        return getBooleanParameter(PARAM_CREATE_IF_NOT_EXISTS);
    }

    public boolean isFileDownloadingAllowed() {
        return getBooleanParameter(PARAM_FILE_DOWNLOADING_ALLOWED);
    }

    public boolean isFileUploadingAllowed() {
        return getBooleanParameter(PARAM_FILE_UPLOADING_ALLOWED);
    }

    public boolean isFileDeletionAllowed() {
        return getBooleanParameter(PARAM_FILE_DELETION_ALLOWED);
    }

    public boolean isFileAppendingAllowed() {
        return getBooleanParameter(PARAM_FILE_APPENDING_ALLOWED);
    }

    public boolean isFileListingAllowed() {
        return getBooleanParameter(PARAM_FILE_LISTING_ALLOWED);
    }

    public boolean isDirectoriesListingAllowed() {
        return getBooleanParameter(PARAM_DIR_LISTING_ALLOWED);
    }

    public boolean isDirectoryMakingAllowed() {
        return getBooleanParameter(PARAM_DIR_MAKING_ALLOWED);
    }

    public boolean isDirectoryDeletionAllowed() {
        return getBooleanParameter(PARAM_DIR_DELETION_ALLOWED);
    }

    public boolean isSubdirectoriesBrowsingAllowed() {
        return getBooleanParameter(PARAM_SUBDIR_BROWSING_ALLOWED);
    }

    public boolean isSecured() {
        return getBooleanParameter(PARAM_SECURED);
    }

    public boolean isDenied() {
        return getBooleanParameter(PARAM_DENIED);
    }

    /**
     * The handler passed in must implement this class's Handler interface, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    /**
     * Presence alone decides the result; the parameter's value, even an empty one, is ignored.
     */
    private boolean getBooleanParameter(final String name) {
        return requestContext.getParameter(name) != null;
    }

    /**
     * A one-character input is XORed with a fixed mask; inputs of any other length are returned as
     * they are.
     */
    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length==1)
            chars[0] ^= 0x0076;
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a repeating 5-char key
    private static String decodeString(char[] chars) {
        int i=0;
        for(int length=chars.length;length>i;++i)
            chars[i] ^= "{Z|~v".charAt(i % 5);
        // intern() makes equal constants share one String instance, so reference comparison
        // between them also holds.
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(AddVirtualPathMsg msg);
    }
}
