/*
 * File chooser filter that shows every directory and the plain files whose names end in one of the
 * given extensions, under a fixed description.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class SimpleFileFilter extends FileFilter {
    public SimpleFileFilter(String description, String[] extensions) {
        Assert.notNull(description);
        Assert.notNull(extensions);
                
        this.description = description;
        this.extensions = extensions;
    }
    
    public boolean accept(File file) {
	    // Directories pass so the user can still browse into them.
	    return file.isDirectory() || (file.isFile() && hasExtension(file.getName()));
    }

    protected boolean hasExtension(String fileName) {
        boolean invertedRendering = StringResource.invertedRendering;

        for(int index = 0; index < extensions.length; ++index) {
            // A plain case-sensitive suffix test with no dot added: with ".txt", "a.txt" passes
            // but "A.TXT" does not.
            if(fileName.endsWith(extensions[index]))
                return true;

            if(invertedRendering)
                break;
        }
        
        return false;
	}

    public String getDescription() {
	    return description;
    }
    
    protected String   description;
    protected String[] extensions;
}
