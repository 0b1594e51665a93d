/*
 * Mutable set of seven access-entry flags, all false on creation. Each flag is read and written
 * only through its own getter and setter, with no check between flags. toString names the set
 * flags in declaration order, separated by commas. ChannelDescriptor embeds that text in its own
 * string.
 */
package com.elrorio.inet.filesystem;

/**
 * Flags of an access control entry: inheritance, audit and whom the entry names.
 */
public class ChannelOptions {

    /** inherited by files */
    private boolean fileInherit;
    /** inherited by directories */
    private boolean directoryInherit;
    /** inherited one level only */
    private boolean noPropagateInherit;
    /** applies to children only */
    private boolean inheritOnly;
    /** audits successful access */
    private boolean successfulAccess;
    /** audits failed access */
    private boolean failedAccess;
    /** the entry names a group */
    private boolean identifierGroup;

    public boolean isFileInherit() {
        return fileInherit;
    }

    public void setFileInherit(boolean fileInherit) {
        this.fileInherit = fileInherit;
    }

    public boolean isDirectoryInherit() {
        return directoryInherit;
    }

    public void setDirectoryInherit(boolean directoryInherit) {
        this.directoryInherit = directoryInherit;
    }

    public boolean isNoPropagateInherit() {
        return noPropagateInherit;
    }

    public void setNoPropagateInherit(boolean noPropagateInherit) {
        this.noPropagateInherit = noPropagateInherit;
    }

    public boolean isInheritOnly() {
        return inheritOnly;
    }

    public void setInheritOnly(boolean inheritOnly) {
        this.inheritOnly = inheritOnly;
    }

    public boolean isSuccessfulAccess() {
        return successfulAccess;
    }

    public void setSuccessfulAccess(boolean successfulAccess) {
        this.successfulAccess = successfulAccess;
    }

    public boolean isFailedAccess() {
        return failedAccess;
    }

    public void setFailedAccess(boolean failedAccess) {
        this.failedAccess = failedAccess;
    }

    public boolean isIdentifierGroup() {
        return identifierGroup;
    }

    public void setIdentifierGroup(boolean identifierGroup) {
        this.identifierGroup = identifierGroup;
    }

    /**
     * A comma goes in front of a name only when the buffer already holds text. So setting
     * fileInherit and failedAccess gives "fileInherit,failedAccess", and with no flags set the
     * result is an empty string.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        if (fileInherit) {
            // Because the separator test reads the current buffer length, the order of these
            // blocks fixes the output order and no trailing comma can appear.
            buffer.append(buffer.length() > 0 ? "," : "").append("fileInherit");
        }
        if (directoryInherit) {
            buffer.append(buffer.length() > 0 ? "," : "").append("directoryInherit");
        }
        if (noPropagateInherit) {
            buffer.append(buffer.length() > 0 ? "," : "").append("noPropagateInherit");
        }
        if (inheritOnly) {
            buffer.append(buffer.length() > 0 ? "," : "").append("inheritOnly");
        }
        if (successfulAccess) {
            buffer.append(buffer.length() > 0 ? "," : "").append("successfulAccess");
        }
        if (failedAccess) {
            buffer.append(buffer.length() > 0 ? "," : "").append("failedAccess");
        }
        // identifierGroup is checked last, so when it is set it always ends the string.
        if (identifierGroup) {
            buffer.append(buffer.length() > 0 ? "," : "").append("identifierGroup");
        }
        return buffer.toString();
    }
}
