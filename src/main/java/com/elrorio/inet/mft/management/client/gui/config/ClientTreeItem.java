package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.TabbedFormPanel;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Root of the configuration tree: lists the title and description of each part below it.
 */
final class ClientTreeItem extends TabbedFormPanel {

    private static final String titleKey = "Configuration";

    /**
     * Each entry is a {title, description} pair; nothing is shown until sortChildren runs.
     */
    private final List children = new ArrayList();

    public ClientTreeItem(EventContext context) {
        super(context, titleKey);
    }

    public void addChild(String title, String description) {
        children.add(new String[] { title, description });
    }

    /**
     * Shows the children added so far, sorted by their titles.
     */
    public void sortChildren() {
        Collections.sort(children, new Comparator() {
            public int compare(Object o1, Object o2) {
                // Case is ignored, so titles sort alphabetically whatever their capitals.
                return ((String[]) o1)[0].compareToIgnoreCase(((String[]) o2)[0]);
            }
        });
        for (int i = 0, size = children.size(); i < size; i++) {
            String[] child = (String[]) children.get(i);
            addField(child[0], child[1]);
        }
        // Call once, after the last addChild; each call adds every field again.
        finish();
    }
}
