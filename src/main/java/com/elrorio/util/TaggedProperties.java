package com.elrorio.util;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Properties marked with a tag, e.g. the texts of one language marked with the language
 * code ("" for the default language).
 */
public class TaggedProperties extends Properties {

    private String tag;

    public TaggedProperties() {
        this("");
    }

    public TaggedProperties(String tag) {
        setTag(tag);
    }

    /**
     * Properties tagged <code>tag</code>, starting with a copy of the entries of <code>base</code>.
     */
    public TaggedProperties(String tag, TaggedProperties base) {
        this(tag);
        Assert.notNull(base);
        putAll(base);
    }

    /**
     * A copy: same tag, same entries.
     */
    public TaggedProperties(TaggedProperties source) {
        this(source.getTag(), source);
    }

    /**
     * The entries of a resource bundle (its parents' included), tagged with the bundle's language.
     */
    public TaggedProperties(ResourceBundle bundle) {
        this(bundle.getLocale() != null ? bundle.getLocale().getLanguage() : "");
        for (Enumeration keys = bundle.getKeys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            Object value = bundle.getObject(key);
            if (value instanceof String) {
                setProperty(key, (String) value);
            }
        }
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag != null ? tag : "";
    }

    /**
     * Sets the properties consulted for keys these properties lack.
     */
    public void setDefaults(Properties defaults) {
        this.defaults = defaults;
    }

    /**
     * A resource bundle view of these properties, defaults included.
     */
    public ResourceBundle asResourceBundle() {
        return new ResourceBundle() {
            protected Object handleGetObject(String key) {
                return getProperty(key);
            }

            public Enumeration getKeys() {
                return propertyNames();
            }
        };
    }

    public synchronized boolean equals(Object object) {
        return object instanceof TaggedProperties
            && tag.equals(((TaggedProperties) object).tag)
            && super.equals(object);
    }

    public synchronized int hashCode() {
        return tag.hashCode() ^ super.hashCode();
    }

    /**
     * Orders tagged properties by their tags.
     */
    public static class TagComparator implements Comparator, Serializable {

        public int compare(Object o1, Object o2) {
            return ((TaggedProperties) o1).getTag().compareTo(((TaggedProperties) o2).getTag());
        }
    }
}
