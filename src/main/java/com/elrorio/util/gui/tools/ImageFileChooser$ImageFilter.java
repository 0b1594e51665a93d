package com.elrorio.util.gui.tools;

/**
 * File filter of the image file chooser: directories and files with one of the image extensions.
 */
public class ImageFileChooser$ImageFilter extends SimpleFileFilter {

    public ImageFileChooser$ImageFilter(String[] extensions, String description) {
        super(description, extensions);
    }
}
