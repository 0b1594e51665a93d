/*
 * Mutable access mask of seventeen independent boolean rights, all false on creation.
 * ChannelDescriptor holds one as the mask of its entry. Each right has a getter and setter that
 * only read or write its own field, with no check between rights, so readData and listDirectory,
 * or delete and deleteChild, can be set in any combination. toString names the set rights in
 * declaration order, separated by commas.
 */
package com.elrorio.inet.filesystem;

/**
 * Access mask: the rights asked for on a file (open requests) or granted or denied by an access control entry.
 */
public class ConnectionOptions {

    /** read the data of a file */
    private boolean readData;
    /** list a directory */
    private boolean listDirectory;
    /** write the data of a file */
    private boolean writeData;
    /** add a file to a directory */
    private boolean addFile;
    /** append to a file */
    private boolean appendData;
    /** add a directory to a directory */
    private boolean addSubdirectory;
    /** read named attributes */
    private boolean readNamedAttributes;
    /** write named attributes */
    private boolean writeNamedAttributes;
    /** execute a file */
    private boolean execute;
    /** delete a file of a directory */
    private boolean deleteChild;
    /** read the attributes */
    private boolean readAttributes;
    /** write the attributes */
    private boolean writeAttributes;
    /** delete the file */
    private boolean delete;
    /** read the access control list */
    private boolean readAcl;
    /** write the access control list */
    private boolean writeAcl;
    /** change the owner */
    private boolean writeOwner;
    /** wait for the file */
    private boolean synchronize;

    /**
     * The accessor pairs follow the field order, which is also the order toString prints the
     * rights in.
     */
    public boolean isReadData() {
        return readData;
    }

    public void setReadData(boolean readData) {
        this.readData = readData;
    }

    public boolean isListDirectory() {
        return listDirectory;
    }

    public void setListDirectory(boolean listDirectory) {
        this.listDirectory = listDirectory;
    }

    public boolean isWriteData() {
        return writeData;
    }

    public void setWriteData(boolean writeData) {
        this.writeData = writeData;
    }

    public boolean isAddFile() {
        return addFile;
    }

    public void setAddFile(boolean addFile) {
        this.addFile = addFile;
    }

    public boolean isAppendData() {
        return appendData;
    }

    public void setAppendData(boolean appendData) {
        this.appendData = appendData;
    }

    public boolean isAddSubdirectory() {
        return addSubdirectory;
    }

    public void setAddSubdirectory(boolean addSubdirectory) {
        this.addSubdirectory = addSubdirectory;
    }

    public boolean isReadNamedAttributes() {
        return readNamedAttributes;
    }

    public void setReadNamedAttributes(boolean readNamedAttributes) {
        this.readNamedAttributes = readNamedAttributes;
    }

    public boolean isWriteNamedAttributes() {
        return writeNamedAttributes;
    }

    public void setWriteNamedAttributes(boolean writeNamedAttributes) {
        this.writeNamedAttributes = writeNamedAttributes;
    }

    public boolean isExecute() {
        return execute;
    }

    public void setExecute(boolean execute) {
        this.execute = execute;
    }

    /**
     * deleteChild and delete are separate fields, so setting one leaves the other as it was.
     */
    public boolean isDeleteChild() {
        return deleteChild;
    }

    public void setDeleteChild(boolean deleteChild) {
        this.deleteChild = deleteChild;
    }

    public boolean isReadAttributes() {
        return readAttributes;
    }

    public void setReadAttributes(boolean readAttributes) {
        this.readAttributes = readAttributes;
    }

    public boolean isWriteAttributes() {
        return writeAttributes;
    }

    public void setWriteAttributes(boolean writeAttributes) {
        this.writeAttributes = writeAttributes;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public boolean isReadAcl() {
        return readAcl;
    }

    public void setReadAcl(boolean readAcl) {
        this.readAcl = readAcl;
    }

    /**
     * readAcl and writeAcl are independent; granting write here does not set read.
     */
    public boolean isWriteAcl() {
        return writeAcl;
    }

    public void setWriteAcl(boolean writeAcl) {
        this.writeAcl = writeAcl;
    }

    public boolean isWriteOwner() {
        return writeOwner;
    }

    public void setWriteOwner(boolean writeOwner) {
        this.writeOwner = writeOwner;
    }

    public boolean isSynchronize() {
        return synchronize;
    }

    public void setSynchronize(boolean synchronize) {
        this.synchronize = synchronize;
    }

    /**
     * Builds the text by testing each right in field order. For example, readData, execute and
     * synchronize set give "readData,execute,synchronize", and a mask with nothing set gives an
     * empty string.
     */
    public String toString() {
        // A new buffer is made on each call, so repeated calls do not add to earlier output.
        StringBuffer buffer = new StringBuffer();
        if (readData) {
            // The length test stops a leading comma, whichever right happens to be the first one
            // set.
            buffer.append(buffer.length() > 0 ? "," : "").append("readData");
        }
        if (listDirectory) {
            buffer.append(buffer.length() > 0 ? "," : "").append("listDirectory");
        }
        if (writeData) {
            buffer.append(buffer.length() > 0 ? "," : "").append("writeData");
        }
        if (addFile) {
            buffer.append(buffer.length() > 0 ? "," : "").append("addFile");
        }
        if (appendData) {
            buffer.append(buffer.length() > 0 ? "," : "").append("appendData");
        }
        if (addSubdirectory) {
            buffer.append(buffer.length() > 0 ? "," : "").append("addSubdirectory");
        }
        if (readNamedAttributes) {
            buffer.append(buffer.length() > 0 ? "," : "").append("readNamedAttributes");
        }
        if (writeNamedAttributes) {
            buffer.append(buffer.length() > 0 ? "," : "").append("writeNamedAttributes");
        }
        if (execute) {
            buffer.append(buffer.length() > 0 ? "," : "").append("execute");
        }
        if (deleteChild) {
            buffer.append(buffer.length() > 0 ? "," : "").append("deleteChild");
        }
        if (readAttributes) {
            buffer.append(buffer.length() > 0 ? "," : "").append("readAttributes");
        }
        if (writeAttributes) {
            buffer.append(buffer.length() > 0 ? "," : "").append("writeAttributes");
        }
        if (delete) {
            buffer.append(buffer.length() > 0 ? "," : "").append("delete");
        }
        if (readAcl) {
            buffer.append(buffer.length() > 0 ? "," : "").append("readAcl");
        }
        if (writeAcl) {
            buffer.append(buffer.length() > 0 ? "," : "").append("writeAcl");
        }
        if (writeOwner) {
            buffer.append(buffer.length() > 0 ? "," : "").append("writeOwner");
        }
        // synchronize is tested last, so when it is set it always ends the string.
        if (synchronize) {
            buffer.append(buffer.length() > 0 ? "," : "").append("synchronize");
        }
        // An empty result means no right is set. Inside ChannelDescriptor.toString that shows up
        // as two spaces in a row.
        return buffer.toString();
    }
}
