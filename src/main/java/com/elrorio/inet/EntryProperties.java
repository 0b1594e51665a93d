/*
 * Mutable holder of one listing entry. Only the name is fixed at construction; every other known
 * property starts null and is filled by its setter, and each setter accepts null to mark the value
 * as unknown again. Extra properties go into an insertion-ordered map keyed by name.
 */
package com.elrorio.inet;

import com.elrorio.inet.listing.Permissions;
import com.elrorio.util.Assert;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The facts of a file entry: its name, the known properties and any further named properties
 * (see {@link EntryCodec}). A property that is not known is <code>null</code>.
 */
public class EntryProperties {

    private final String name;
    /**
     * A boxed Long, so null can mean not known, which stays distinct from a length of zero.
     */
    private Long length;
    private Date timestamp;
    private Date lastModified;
    private QualifiedName attribute;
    private String owner;
    private Permissions permissions;
    private String group;
    private String type;
    private String link;
    /**
     * LinkedHashMap keeps properties in the order they were first set; setting an existing key
     * again replaces its value but keeps its place.
     */
    private final Map properties = new LinkedHashMap();

    public EntryProperties(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Long getLength() {
        return length;
    }

    public void setLength(Long length) {
        this.length = length;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public QualifiedName getAttribute() {
        return attribute;
    }

    public void setAttribute(QualifiedName attribute) {
        this.attribute = attribute;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public Permissions getPermissions() {
        return permissions;
    }

    public void setPermissions(Permissions permissions) {
        this.permissions = permissions;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * @return the further properties, name to value
     */
    public Map getProperties() {
        // Returns the internal map itself, not a copy, so changes made through it alter this
        // entry.
        return properties;
    }

    /**
     * A null key or value is stored as given, since LinkedHashMap allows both.
     */
    public void setProperty(String key, String value) {
        properties.put(key, value);
    }
}
