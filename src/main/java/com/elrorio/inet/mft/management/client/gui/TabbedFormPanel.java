/*
 * Base settings panel that adds a single tab holding a scrollable form of labeled values.
 * Subclasses pass a title key that toString resolves through StringResource, then fill the form
 * with addField before calling finish.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.ContentLabel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class TabbedFormPanel extends AbstractSettingsPanel {

    //~ Instance variables ----------------------------------------------------

    protected final String titleKey;
    protected final StandardPanel form;

    //~ Constructors ----------------------------------------------------------

    protected TabbedFormPanel(EventContext context, String titleKey) {
        super(context);
        this.titleKey = titleKey;
        form = new StandardPanel();
        form.setBorder(UITools.createRecommendedBorder());
        // titleKey and form must be set before this line, since toString and createTabContent read
        // them; a subclass toString override would run here before the subclass's own fields are
        // set.
        tabs.addTab(toString(), createTabContent());
    }

    //~ Methods ---------------------------------------------------------------

    public void addField(String label, String value) {
        // Each call appends one ContentLabel pairing the label with its value.
        form.addLabel(new ContentLabel(label, value));
    }

    public void finish() {
        form.finish();
    }

    public String toString() {
        return new StringResource(context, titleKey).toString();
    }

    private JComponent createTabContent() {
        JPanel content = new JPanel(new BorderLayout());
        // The form scrolls inside a bordered wrapper panel, so both the form and its wrapper carry
        // the recommended border.
        content.add(new JScrollPane(form));
        content.setBorder(UITools.createRecommendedBorder());
        return content;
    }
}
