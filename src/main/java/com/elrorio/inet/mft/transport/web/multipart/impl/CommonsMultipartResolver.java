/*
 * Parses a multipart request with commons-fileupload and returns a wrapper that serves both the
 * form fields and the uploaded files. Parameters already on the request are copied first. Each
 * parsed item is then appended to either the parameter map or the file map under its field name. A
 * FileUploadListener tied to the request is handed to the disk item factory so that progress is
 * reported while the body is read. Parse failures surface as MultipartException.
 */
package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.multipart.DefaultMultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.multipart.FileUploadListener;
import com.elrorio.inet.mft.transport.web.multipart.MultipartException;
import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class CommonsMultipartResolver extends AbstractMultipartResolver {

    private static final String uploadFailedMessage = decodeXor(toXorChars(""));

    @SuppressWarnings("unchecked")
    public MultipartHttpServletRequest resolveMultipart(HttpServletRequest request) throws MultipartException {
		Map parameters = new HashMap();
		Map multipartFiles = new HashMap();

        // Copying the request's existing parameters first means body fields with the same name are
        // appended after those values rather than replacing them.
        populateParameters(parameters, request);

        FileUploadListener uploadListener = new FileUploadListener(new RequestContext(request));

        DiskFileItemFactory factory = new MonitoredDiskFileItemFactory(uploadListener);
        // Items that are not kept in memory are written under uploadTempDir. maxUploadSize limits
        // the whole request, and under the commons-fileupload rule a negative value means no
        // limit.
        factory.setRepository(uploadTempDir);

		ServletFileUpload upload = new ServletFileUpload(factory);
		upload.setSizeMax(maxUploadSize);

        try {
            // parseRequest reads the whole body here. An oversized or malformed request raises
            // FileUploadException, which is caught below.
            List fileItems = upload.parseRequest(request);

            for (int i = 0; i < fileItems.size(); i++) {
				FileItem fileItem = (FileItem) fileItems.get(i);
				String fieldName = fileItem.getFieldName();
				if (fileItem.isFormField()) {
					// getString decodes the field using the item's own charset, falling back to
					// the library default.
					String value = fileItem.getString();
					putParameterValues(parameters, fieldName, value);
				} else {
                    MultipartFile mf = new CommonsMultipartFile(fileItem);
                    putFileValues(multipartFiles, fieldName, mf);
				}
			}
        } catch (FileUploadException e) {
            // The library's message is appended to a fixed prefix, and the original exception is
            // not attached as a cause.
            throw new MultipartException(uploadFailedMessage + e.getMessage());
        }

        return new DefaultMultipartHttpServletRequest(request, parameters, multipartFiles);
	}

    @SuppressWarnings("unchecked")
    private void populateParameters(Map parameters, HttpServletRequest request) {
        for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
            String key = (String)e.nextElement();
            String[] values = request.getParameterValues(key);
            parameters.put(key, values);
        }
    }

    /**
     * Grows the array under the key by copying it into one a slot longer, so ["a"] plus "b"
     * becomes ["a", "b"]. An absent key gets a one-element array.
     */
    private synchronized void putParameterValues(Map parameters, String key, String value) {
        String[] values = (String[])parameters.get(key);
        if (values != null) {
            String[] copyValues = new String[values.length + 1];
            System.arraycopy(values, 0, copyValues, 0, values.length);
            copyValues[values.length] = value;
            parameters.put(key, copyValues);
        } else {
            parameters.put(key, new String[] { value });
        }
    }

    /**
     * Same growth rule as for parameters, which keeps the files of one field in upload order.
     */
    private synchronized void putFileValues(Map multipartFiles, String key, MultipartFile mf) {
        MultipartFile[] values = (MultipartFile[])multipartFiles.get(key);
        if (values != null) {
            MultipartFile[] copyValues = new MultipartFile[values.length + 1];
            System.arraycopy(values, 0, copyValues, 0, values.length);
            copyValues[values.length] = mf;
            multipartFiles.put(key, copyValues);
        } else {
            multipartFiles.put(key, new MultipartFile[] { mf });
        }
    }
    
    /**
     * A one-char input is XORed with a fixed value; any other length is left unchanged.
     */
    private static char[] toXorChars(String base) {
        char[] chars = base.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1a;
        }
        return chars;
    }
    
    /**
     * XORs each char with the five-entry key cycled by index, then interns the result.
     */
    private static String decodeXor(char[] chars) {
        char[] counterOneChars = new char[] { 39, 80, 36, 82, 26 }; 
        for (int i = 0, len = chars.length; i < len; i++) {
            char counterOneChar = counterOneChars[i % 5];
            chars[i] ^= counterOneChar;
        }
        return new String(chars).intern();
    }
}
