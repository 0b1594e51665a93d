/*
 * Holds the facts of one machine-readable listing entry: the file name is fixed at construction,
 * each known fact has its own field that stays null until a setter fills it, and facts with no
 * field of their own go into a map by name, in the order they were put.
 */
package com.elrorio.inet.listing;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The facts of one machine-readable listing entry and the file name that
 * follows them.
 */
public class ListingFields {
    private final String fileName;
    /**
     * Null until set, so an entry without a size fact stays apart from one whose size is zero.
     */
    private Long size;
    private Date modified;
    private Date created;
    private EntryType entryType;
    private String name;
    private Permissions permissions;
    private String owner;
    private String group;
    private String type;
    /**
     * A LinkedHashMap keeps the facts in the order they were put; putting a key again replaces its
     * value but keeps its first place.
     */
    private final Map otherFields = new LinkedHashMap();

    public ListingFields(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public EntryType getEntryType() {
        return entryType;
    }

    public void setEntryType(EntryType entryType) {
        this.entryType = entryType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Permissions getPermissions() {
        return permissions;
    }

    public void setPermissions(Permissions permissions) {
        this.permissions = permissions;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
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

    /**
     * @return the facts this class has no field for, by name
     */
    public Map getOtherFields() {
        // Returns the map itself, not a copy, so a change a caller makes to it shows in this
        // object.
        return otherFields;
    }

    public void putOtherField(String key, String value) {
        otherFields.put(key, value);
    }
}
