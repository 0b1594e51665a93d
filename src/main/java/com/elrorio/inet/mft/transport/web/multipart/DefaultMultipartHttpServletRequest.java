/*
 * Wraps a servlet request so that parameter and file lookups are answered from two maps built
 * elsewhere, bypassing the wrapped request's own parameter methods. One map links names to String
 * arrays and the other links field names to MultipartFile arrays. The single-value getters return
 * the first array element, and every map view handed out is read-only.
 */
package com.elrorio.inet.mft.transport.web.multipart;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class DefaultMultipartHttpServletRequest extends HttpServletRequestWrapper implements MultipartHttpServletRequest {

    private Map parameters;
    
    private Map multipartFiles;

    public DefaultMultipartHttpServletRequest(HttpServletRequest request, Map parameters, Map multipartFiles) {
        super(request);
        // Both maps are wrapped read-only here, so callers cannot add or remove entries, but the
        // arrays inside are the same ones the caller passed in.
        this.parameters = Collections.unmodifiableMap(parameters);
        this.multipartFiles = Collections.unmodifiableMap(multipartFiles);
    }
    
    /**
     * Returns null both for an unknown name and for a name mapped to an empty array.
     */
    public String getParameter(String name) {
        String[] values = getParameterValues(name);
        if (values != null && values.length > 0) {
            return values[0];
        }
        return null;
    }
    
    public Map getParameterMap() {
        return Collections.unmodifiableMap(parameters);
    }
    
    public Enumeration getParameterNames() {
        return Collections.enumeration(parameters.keySet());
    }
    
    public String[] getParameterValues(String name) {
        return (String[])parameters.get(name); 
    }
    
    public Iterator getFieldNames() {
        return multipartFiles.keySet().iterator();
    }
    
    public MultipartFile getFile(String name) {
        MultipartFile[] multipartFiles = getFileValues(name);
        if (multipartFiles != null && multipartFiles.length > 0) {
            return multipartFiles[0];
        }
        return null;
    }   
    
    public MultipartFile[] getFileValues(String name) {
        return (MultipartFile[])multipartFiles.get(name);
    }
    
    /**
     * Builds a fresh map by walking getFieldNames, so it holds the same array objects as the
     * backing file map.
     */
    public Map getFileMap() {
        Map map = new HashMap();
        for (Iterator i = getFieldNames(); i.hasNext();) {
            String key = (String)i.next();
            MultipartFile[] values = getFileValues(key);
            map.put(key, values);
        }
        return Collections.unmodifiableMap(map);
    }
}
