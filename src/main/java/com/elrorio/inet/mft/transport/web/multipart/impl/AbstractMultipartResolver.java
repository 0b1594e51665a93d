/*
 * Shared base for multipart resolvers. It holds the upload size limit and the temp directory set
 * by callers, decides whether a request is a multipart POST, and deletes all uploaded files of a
 * resolved request. Subclasses do the parsing and read the two protected fields. The string
 * constants are built at class load by the two XOR helpers at the bottom.
 */
package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.multipart.MultipartResolver;
import com.elrorio.util.Assert;

import java.io.File;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractMultipartResolver implements MultipartResolver {
        
    private static final String MULTIPART = decodeXor(toXorChars(""));

    private static final String POST_METHOD = decodeXor(toXorChars(""));

    protected long maxUploadSize;

	protected File uploadTempDir;
	
    public void setMaxUploadSize(long maxUploadSize) {
        this.maxUploadSize = maxUploadSize;
    }

    public void setUploadTempDir(File uploadTempDir) {
        // Rejects null and any path that is not an existing directory, appending the path to the
        // failure message.
        Assert.notNull(uploadTempDir);
        Assert.isTrue(uploadTempDir.isDirectory(), tempDirMessage + uploadTempDir);
        this.uploadTempDir = uploadTempDir;
    }
    
    private static final String tempDirMessage = decodeXor(toXorChars(""));
	
	public boolean isMultipart(HttpServletRequest request) {
        Assert.notNull(request);
		String contentType = request.getContentType();
		// A missing content type counts as not multipart. The content type is lower-cased before
		// the prefix test, while the method is compared ignoring case.
		return contentType != null && contentType.toLowerCase().startsWith(MULTIPART) && request.getMethod().equalsIgnoreCase(POST_METHOD);
	}

    @SuppressWarnings("unchecked")
    public void cleanupMultipart(MultipartHttpServletRequest request) {
		Assert.notNull(request);
		// Calls delete on every MultipartFile in each array of the file map.
		for (Iterator i = request.getFileMap().values().iterator(); i.hasNext();) {
			MultipartFile[] files = (MultipartFile[])i.next();
			for (int f = 0; f < files.length; f++) {
				files[f].delete();
			}
		}
	}
    
    /**
     * A single-character input is XORed with a fixed value; other lengths are returned as they
     * are.
     */
    private static char[] toXorChars(String base) {
        char[] chars = base.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6b;
        }
        return chars;
    }
    
    /**
     * XORs each char with a five-entry key chosen by index modulo 5, then interns the result.
     */
    private static String decodeXor(char[] chars) {
        char[] counterOneChars = new char[] { 49, 33, 75, 82, 107 };
        for (int i = 0, len = chars.length; i < len; i++) {
            char counterOneChar = counterOneChars[i % 5];
            chars[i] ^= counterOneChar;
        }
        return new String(chars).intern();
    }
}
