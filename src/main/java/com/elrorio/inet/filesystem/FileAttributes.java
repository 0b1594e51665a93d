package com.elrorio.inet.filesystem;

/**
 * Flags of a file open request: what to do when the file exists or not, and how it is shared.
 */
public class FileAttributes {

    /** create the file, fail if it exists */
    private boolean createNew;
    /** create the file or truncate it */
    private boolean createTruncate;
    /** open the file, fail if it does not exist */
    private boolean openExisting;
    /** open the file, create it if it does not exist */
    private boolean openOrCreate;
    /** truncate the file, fail if it does not exist */
    private boolean truncateExisting;
    /** writes go to the end of the file */
    private boolean appendData;
    /** data is text */
    private boolean textMode;
    /** others may not read while open */
    private boolean blockRead;
    /** others may not write while open */
    private boolean blockWrite;

    /**
     * All flags start false. Nothing here makes the five disposition flags exclusive: several can
     * be set at once, and toString then lists each of them.
     */
    public boolean isCreateNew() {
        return createNew;
    }

    public void setCreateNew(boolean createNew) {
        this.createNew = createNew;
    }

    public boolean isCreateTruncate() {
        return createTruncate;
    }

    public void setCreateTruncate(boolean createTruncate) {
        this.createTruncate = createTruncate;
    }

    public boolean isOpenExisting() {
        return openExisting;
    }

    public void setOpenExisting(boolean openExisting) {
        this.openExisting = openExisting;
    }

    public boolean isOpenOrCreate() {
        return openOrCreate;
    }

    public void setOpenOrCreate(boolean openOrCreate) {
        this.openOrCreate = openOrCreate;
    }

    public boolean isTruncateExisting() {
        return truncateExisting;
    }

    public void setTruncateExisting(boolean truncateExisting) {
        this.truncateExisting = truncateExisting;
    }

    public boolean isAppendData() {
        return appendData;
    }

    /**
     * Independent of the disposition flags, so it may be combined with any of them.
     */
    public void setAppendData(boolean appendData) {
        this.appendData = appendData;
    }

    public boolean isTextMode() {
        return textMode;
    }

    public void setTextMode(boolean textMode) {
        this.textMode = textMode;
    }

    public void setBlockRead(boolean blockRead) {
        this.blockRead = blockRead;
    }

    public void setBlockWrite(boolean blockWrite) {
        this.blockWrite = blockWrite;
    }

    /**
     * Names the set flags in declaration order, comma-separated, e.g. openOrCreate with appendData
     * gives "openOrCreate,appendData". The result is empty when no flag is set.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        if (createNew) {
            buffer.append(buffer.length() > 0 ? "," : "").append("createNew");
        }
        if (createTruncate) {
            buffer.append(buffer.length() > 0 ? "," : "").append("createTruncate");
        }
        if (openExisting) {
            buffer.append(buffer.length() > 0 ? "," : "").append("openExisting");
        }
        if (openOrCreate) {
            buffer.append(buffer.length() > 0 ? "," : "").append("openOrCreate");
        }
        if (truncateExisting) {
            buffer.append(buffer.length() > 0 ? "," : "").append("truncateExisting");
        }
        if (appendData) {
            buffer.append(buffer.length() > 0 ? "," : "").append("appendData");
        }
        if (textMode) {
            buffer.append(buffer.length() > 0 ? "," : "").append("textMode");
        }
        if (blockRead) {
            buffer.append(buffer.length() > 0 ? "," : "").append("blockRead");
        }
        if (blockWrite) {
            buffer.append(buffer.length() > 0 ? "," : "").append("blockWrite");
        }
        return buffer.toString();
    }
}
