/*
 * Holds nine independent yes/no rights of an account in a virtual directory. A new instance denies
 * everything, since each flag starts false; the copy constructor duplicates all flags, and equals
 * and hashCode both look at the same nine flags, so instances behave as values in sets and maps.
 */
package com.elrorio.inet.vfs;

import java.io.Serializable;

/**
 * What an account may do in a virtual directory: upload, download, append,
 * delete and list files; make, delete and list directories; browse
 * subdirectories.
 */
public class AccessPermissions implements Serializable {
    /**
     * Each flag is false until set, and no flag depends on another here: allowing subdirectory
     * browsing, for example, does not by itself allow listing.
     */
    private boolean fileUploadingAllowed;
    private boolean fileDownloadingAllowed;
    private boolean fileAppendingAllowed;
    private boolean fileDeletionAllowed;
    private boolean fileListingAllowed;
    private boolean directoryMakingAllowed;
    private boolean directoryDeletionAllowed;
    private boolean directoriesListingAllowed;
    private boolean subdirectoriesBrowsingAllowed;

    public AccessPermissions() {
    }

    /**
     * Reads the source's fields directly, so a null argument throws NullPointerException; the new
     * object shares nothing mutable with the source.
     */
    public AccessPermissions(AccessPermissions permissions) {
        this.fileUploadingAllowed = permissions.fileUploadingAllowed;
        this.fileDownloadingAllowed = permissions.fileDownloadingAllowed;
        this.fileAppendingAllowed = permissions.fileAppendingAllowed;
        this.fileDeletionAllowed = permissions.fileDeletionAllowed;
        this.fileListingAllowed = permissions.fileListingAllowed;
        this.directoryMakingAllowed = permissions.directoryMakingAllowed;
        this.directoryDeletionAllowed = permissions.directoryDeletionAllowed;
        this.directoriesListingAllowed = permissions.directoriesListingAllowed;
        this.subdirectoriesBrowsingAllowed = permissions.subdirectoriesBrowsingAllowed;
    }

    public boolean isFileUploadingAllowed() {
        return fileUploadingAllowed;
    }

    public void setFileUploadingAllowed(boolean fileUploadingAllowed) {
        this.fileUploadingAllowed = fileUploadingAllowed;
    }

    public boolean isFileDownloadingAllowed() {
        return fileDownloadingAllowed;
    }

    public void setFileDownloadingAllowed(boolean fileDownloadingAllowed) {
        this.fileDownloadingAllowed = fileDownloadingAllowed;
    }

    public boolean isFileAppendingAllowed() {
        return fileAppendingAllowed;
    }

    public void setFileAppendingAllowed(boolean fileAppendingAllowed) {
        this.fileAppendingAllowed = fileAppendingAllowed;
    }

    public boolean isFileDeletionAllowed() {
        return fileDeletionAllowed;
    }

    public void setFileDeletionAllowed(boolean fileDeletionAllowed) {
        this.fileDeletionAllowed = fileDeletionAllowed;
    }

    public boolean isFileListingAllowed() {
        return fileListingAllowed;
    }

    public void setFileListingAllowed(boolean fileListingAllowed) {
        this.fileListingAllowed = fileListingAllowed;
    }

    public boolean isDirectoryMakingAllowed() {
        return directoryMakingAllowed;
    }

    public void setDirectoryMakingAllowed(boolean directoryMakingAllowed) {
        this.directoryMakingAllowed = directoryMakingAllowed;
    }

    public boolean isDirectoryDeletionAllowed() {
        return directoryDeletionAllowed;
    }

    public void setDirectoryDeletionAllowed(boolean directoryDeletionAllowed) {
        this.directoryDeletionAllowed = directoryDeletionAllowed;
    }

    public boolean isDirectoriesListingAllowed() {
        return directoriesListingAllowed;
    }

    public void setDirectoriesListingAllowed(boolean directoriesListingAllowed) {
        this.directoriesListingAllowed = directoriesListingAllowed;
    }

    public boolean isSubdirectoriesBrowsingAllowed() {
        return subdirectoriesBrowsingAllowed;
    }

    public void setSubdirectoriesBrowsingAllowed(boolean subdirectoriesBrowsingAllowed) {
        this.subdirectoriesBrowsingAllowed = subdirectoriesBrowsingAllowed;
    }

    /**
     * Uses instanceof, so null gives false and a subclass instance equals this one when all nine
     * flags match.
     */
    public boolean equals(Object o) {
        if (!(o instanceof AccessPermissions))
            return false;
        AccessPermissions other = (AccessPermissions) o;
        return fileUploadingAllowed == other.fileUploadingAllowed
            && fileDownloadingAllowed == other.fileDownloadingAllowed
            && fileAppendingAllowed == other.fileAppendingAllowed
            && fileDeletionAllowed == other.fileDeletionAllowed
            && fileListingAllowed == other.fileListingAllowed
            && directoryMakingAllowed == other.directoryMakingAllowed
            && directoryDeletionAllowed == other.directoryDeletionAllowed
            && directoriesListingAllowed == other.directoriesListingAllowed
            && subdirectoriesBrowsingAllowed == other.subdirectoriesBrowsingAllowed;
    }

    /**
     * Packs the flags into the low nine bits, file uploading first and so highest (bit 8),
     * subdirectory browsing last (bit 0); the result lies from 0 to 511 and differs for every
     * combination of flags.
     */
    public int hashCode() {
        int result = 0;
        // Example: with only file uploading and subdirectory browsing allowed, the 1 set here is
        // shifted left eight more times to 256, and the last step adds 1, giving 257.
        result = (result << 1) | (fileUploadingAllowed ? 1 : 0);
        result = (result << 1) | (fileDownloadingAllowed ? 1 : 0);
        result = (result << 1) | (fileAppendingAllowed ? 1 : 0);
        result = (result << 1) | (fileDeletionAllowed ? 1 : 0);
        result = (result << 1) | (fileListingAllowed ? 1 : 0);
        result = (result << 1) | (directoryMakingAllowed ? 1 : 0);
        result = (result << 1) | (directoryDeletionAllowed ? 1 : 0);
        result = (result << 1) | (directoriesListingAllowed ? 1 : 0);
        // A new flag needs one more step here and one more clause in equals; past 32 flags the
        // earliest bits would shift out of the int.
        result = (result << 1) | (subdirectoriesBrowsingAllowed ? 1 : 0);
        return result;
    }
}
