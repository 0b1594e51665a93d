/*
 * Adapts a commons-fileupload FileItem to the MultipartFile interface. The size is captured when
 * the object is built. Before returning content, the byte and stream accessors check that the
 * item's data is still present and throw IllegalStateException if it is not. delete removes the
 * item's stored data.
 */
package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.io.FilenameUtils;

public class CommonsMultipartFile implements MultipartFile, Serializable {

	private FileItem fileItem;

	private long size;

	public CommonsMultipartFile(FileItem fileItem) {
        Assert.notNull(fileItem);
		this.fileItem = fileItem;
		// Recorded so that isAvailable can later tell whether an item of unknown storage still has
		// the size seen here.
		size = this.fileItem.getSize();
	}

	public String getName() {
		// FilenameUtils.getName drops any directory part the client sent, so a name with leading
		// folders yields only its last segment.
		return FilenameUtils.getName(fileItem.getName());
	}

	public String getFieldName() {
		return fileItem.getFieldName();
	}

	public long getSize() {
		return size;
	}

	public boolean isEmpty() {
		return getSize() == 0;
	}

	public String getContentType() {
        return fileItem.getContentType();
    }

	public byte[] getBytes() throws IOException {
		assertAvailable();
		byte[] bytes = fileItem.get();
		// A null array from the item becomes an empty array, so this method does not return null.
		return bytes != null ? bytes : new byte[0];
	}

	public InputStream getInputStream() throws IOException {
		assertAvailable();
		InputStream is = fileItem.getInputStream();
		return is != null ? is : new ByteArrayInputStream(new byte[0]);
	}

	public void delete(){
		fileItem.delete();
	}

	/**
	 * In-memory items count as available. Disk items are available while their store file exists.
	 * Any other item is checked by comparing its current size with the size recorded at
	 * construction.
	 */
	private boolean isAvailable() {
        if (fileItem.isInMemory()) {
            return true;
        }
        if (fileItem instanceof DiskFileItem) {
            return ((DiskFileItem)fileItem).getStoreLocation().exists();
        }
        return (fileItem.getSize() == size);
	}

    private void assertAvailable() {
        if (!isAvailable()) {
            throw new IllegalStateException(unavailableMessage);
        }
    }
    
    private static final String unavailableMessage = decodeXor(toXorChars(""));

    private static char[] toXorChars(String base) {
        char[] chars = base.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 5;
        }
        return chars;
    }
    
    /**
     * Each char is XORed with a key entry picked by its index modulo 5, and the interned result is
     * returned.
     */
    private static String decodeXor(char[] chars) {
        char[] counterOneChars = new char[] { 67, 111, 112, 35, 5 }; 
        for (int i = 0, len = chars.length; i < len; i++) {
            char counterOneChar = counterOneChars[i % 5];
            chars[i] ^= counterOneChar;
        }
        return new String(chars).intern();
    }
}
