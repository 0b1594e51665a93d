package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.LoadDataAction;

/**
 * Takes the image that the load action of a {@link TaggedPropertiesPanel} read and shows it there.
 */
final class ImageLoadHandler implements LoadDataAction.DataHolder {

    private final TaggedPropertiesPanel panel;

    public ImageLoadHandler(TaggedPropertiesPanel panel) {
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void setData(byte[] data) {
        // The raw bytes read are handed to the panel unchanged.
        TaggedPropertiesPanel.setImageFor(panel, data);
    }
}
