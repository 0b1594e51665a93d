package com.elrorio.inet.listing;

/**
 * One entry of a remote directory listing: the fields a {@link ListingParser}
 * read from a listing line. Date and time stay text; the parser that read the
 * entry turns them into a date.
 */
public class FtpEntry {
    private String name;
    /**
     * The whole listing line. getPath and toString both return it rather than a path.
     */
    private String line;
    private ListingParser parser;
    private String date;
    private String time;
    private String size;
    private boolean directory;
    private String permissions;
    private String owner;
    private String group;
    private String linkTarget;
    private int listingType;

    /**
     * The other fields stay null, size reads as 0 and the directory flag is false until a parser
     * sets them.
     */
    public FtpEntry(String name, String line, ListingParser parser) {
        this.name = name;
        this.line = line;
        this.parser = parser;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the listing line the entry was read from
     */
    public String getPath() {
        return line;
    }

    public ListingParser getParser() {
        return parser;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * @return the size in bytes, 0 where the listing gave none
     */
    public long getSize() {
        try {
            // Spaces around the number are trimmed, so " 1024 " gives 1024. Null, or text such as
            // "-", gives 0, the same as a real size of 0.
            return size != null ? Long.parseLong(size.trim()) : 0L;
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * An entry is a directory when the parser said so, or when its
     * permissions start with 'd'.
     */
    public boolean isDirectory() {
        // Either source is enough. setDirectory(false) or setFile(true) cannot override
        // permissions such as "drwxr-xr-x".
        return directory || (permissions != null && permissions.startsWith("d"));
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public void setFile(boolean file) {
        this.directory = !file;
    }

    public boolean isHidden() {
        // Any name starting with a dot counts, including "." and "..". A null name is not hidden.
        return name != null && name.startsWith(".");
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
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

    public String getLinkTarget() {
        return linkTarget;
    }

    public void setLinkTarget(String linkTarget) {
        this.linkTarget = linkTarget;
    }

    public int getListingType() {
        return listingType;
    }

    public void setListingType(int listingType) {
        this.listingType = listingType;
    }

    public String toString() {
        return line;
    }
}
