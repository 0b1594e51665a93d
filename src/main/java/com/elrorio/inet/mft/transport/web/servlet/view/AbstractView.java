/*
 * Base view that holds a mutable model map and a content type. Callers fill the model with
 * addObject or addModel, and subclasses turn it into output, for example through
 * setModelAsRequestAttributes. A single object is keyed by its class's simple name with a
 * lowercase first letter, so the model holds one entry per class. The content type starts as
 * DEFAULT_CONTENT_TYPE and subclasses may replace it.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractView implements View {

    protected static final String DEFAULT_CONTENT_TYPE = decodeString(xorChars(""));

    /**
     * The map handed in is stored by reference, so the caller and the view share it.
     */
    private Map model;

    private String contentType;

    protected AbstractView() {
        this(new HashMap());
    }

    protected AbstractView(Map model) {
        setModel(model);
        setContentType(DEFAULT_CONTENT_TYPE);
    }

    public View addObject(String key, Object value) {
        model.put(key, value);
        return this;
    }

    public View addObject(Object object) {
        Assert.notNull(object);
        // Empty collections are skipped and so never replace an earlier entry under the same key;
        // every other object is added.
        if (!(object instanceof Collection) || !((Collection) object).isEmpty()) {
            addObject(getValueKey(object), object);
        }
        return this;
    }

    public View addModel(Map model) {
        // Entries already present under the same keys are overwritten.
        this.model.putAll(model);
        return this;
    }

    public Map getModel() {
        return model;
    }

    public void setModel(Map model) {
        Assert.notNull(model);
        this.model = model;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        Assert.isValidString(contentType);
        this.contentType = contentType;
    }

    protected void setModelAsRequestAttributes(HttpServletRequest request) {
        // With stopAfterOne off, each non-null value becomes a request attribute and each null
        // value removes the attribute of that key. With it on, only the first entry in the map's
        // iteration order is handled, and its attribute ends up removed either way.
        boolean stop = AbstractView.stopAfterOne;
        for (Iterator i = this.model.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            String key = (String) e.getKey();
            Object value = e.getValue();
            if (value != null) {
                request.setAttribute(key, value);
                if (stop) {
                    request.removeAttribute(key);
                }
            } else {
                request.removeAttribute(key);
            }
            if (stop) {
                return;
            }
        }
    }

    protected RequestContext createRequestContext(HttpServletRequest request) {
        return new RequestContext(request);
    }

    private String getValueKey(Object object) {
        Class clazz = object.getClass();
        if (clazz.isArray()) {
            return getValueKey(clazz.getComponentType());
        }
        StringBuffer buff = new StringBuffer(getSimpleName(clazz));
        // Lowercases only the first character, so ResponseResult gives responseResult.
        buff.setCharAt(0, Character.toLowerCase(buff.charAt(0)));
        return buff.toString();
    }

    private String getSimpleName(Class clazz) {
        String name = clazz.getName();
        // Drops the package and turns the nested-class separator into a dot, for example
        // a.b.Outer$Inner gives Outer.Inner.
        return name.substring(name.lastIndexOf('.') + 1).replace('$', '.');
    }

    /**
     * Alters only a one-character input by XOR; any other length is returned as is.
     */
    static private char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x72;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index modulo 5 and interns the result.
     */
    static private String decodeString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            chars[i] ^= i % 5 == 0 ? 0x2a : i % 5 == 1 ? 0x56 : i % 5 == 2 ? 0x6 : i % 5 == 3 ? 0x28 : 0x72;
        }
        return new String(chars).intern();
    }

    /**
     * Static flag read by setModelAsRequestAttributes, InternalResourceView.render and
     * JavaScriptView.render, so setting it changes every view in the JVM.
     */
    public static boolean stopAfterOne;
}
