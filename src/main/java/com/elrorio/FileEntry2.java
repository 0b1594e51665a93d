/*
 * Holds one file-listing record: name, path, directory and hidden flags, size and modification
 * date, plus selection and visibility state. The descriptive fields are filled only through
 * protected setters, so only subclasses and classes in this package can set them. Selection and
 * visibility have public setters.
 */
package com.elrorio;

import java.util.Date;

public class FileEntry2 {
        private String  name;
        private String  path;
        /**
         * RecordSorter reads this flag and the hidden flag to split records into directories,
         * hidden items and the rest.
         */
        private boolean directory;
        private boolean hidden;
        /**
         * SizeComparator orders records by this value.
         */
        private long    size;
        /**
         * setModified and getModified hand over the same Date reference, so later changes a caller
         * makes to that object show through here.
         */
        private Date    modified;
        /**
         * New entries start selected and visible until a caller clears either flag.
         */
        private boolean selected = true;
        private boolean visible  = true;

        public boolean isDirectory() {
                return directory;
        }

        public String getName() {
                return name;
        }

        public long getSize() {
                return size;
        }

        public boolean isHidden() {
                return hidden;
        }

        public String getPath() {
                return path;
        }

        /**
         * Checks only whether the name begins with a period, separately from the hidden flag. It
         * throws NullPointerException if no name has been set.
         */
        public boolean isDotFile()
        {
                        if(this.getName().startsWith("."))
                                return true;
                        else
                                return false;
        }

        public boolean isSelected() {
                return selected;
        }

        public void setSelected(boolean selected) {
                this.selected = selected;
        }

        public boolean isVisible() {
                return visible;
        }

        public void setVisible(boolean visible) {
                this.visible = visible;
        }

        protected void setDirectory(boolean directory) {
                this.directory = directory;
        }

        protected void setName(String name) {
                this.name = name;
        }

        protected void setSize(long size) {
                this.size = size;
        }

        protected void setHidden(boolean hidden) {
                this.hidden = hidden;
        }

        protected void setPath(String path) {
                this.path = path;
        }

        protected void setModified(Date modified) {
                this.modified = modified;
        }

        public Date getModified() {
                return modified;
        }

}
