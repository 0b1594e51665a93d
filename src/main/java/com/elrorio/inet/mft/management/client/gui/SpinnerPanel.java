/*
 * Panel that lays out a row above a scrollable text area. The row holds a description label, an
 * IntegerSpinner, a second label and a button bound to a ResolveHostAction for the given host. The
 * action is given a reference to this panel. getSpinnerValue and setText give outside code, such
 * as that action, access to the spinner value and the text area. Label texts come from
 * StringResource lookups of static keys, and the layout positions and toString text are static
 * strings too.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

final class SpinnerPanel
extends JPanel {
    /**
     * This is the resource key for the text of descriptionLabel, resolved in loadTexts.
     */
    private static final String descriptionText;
    /**
     * This is the resource key for the text of spinnerLabel, resolved in loadTexts.
     */
    private static final String labelText;
    private final EventContext context;
    private final JLabel descriptionLabel;
    private final IntegerSpinner spinner;
    private final JLabel spinnerLabel;
    private final Action action;
    private final JButton button;
    private final JTextArea textArea;
    /**
     * Index 0 is the toString text. Indices 1 and 2 are the BorderLayout positions of the spinner
     * row and the text area.
     */
    private static final String[] constraints;

    public SpinnerPanel(EventContext eventContext, String host) {
        super();
        boolean debug = DomainEditorPanel.debug;
        // The context is checked before use because loadTexts and the action both depend on it.
        Assert.notNull(eventContext);
        this.context = eventContext;
        this.descriptionLabel = new JLabel();
        this.spinner = new IntegerSpinner(1L, 1000L, 10L, 10L);
        this.spinnerLabel = new JLabel();
        // The action is created before the button so the button can take its text and enabled
        // state from it. It also receives this panel.
        this.action = new ResolveHostAction(this.context, host, this);
        this.button = new JButton(this.action);
        this.textArea = new JTextArea();
        // Texts are filled in before layout. Both steps need the components created above, so they
        // must come after those assignments.
        this.loadTexts();
        this.layoutComponents();
        if (Event.eventToggle) {
            DomainEditorPanel.debug = !debug;
        }
    }

    public int getSpinnerValue() {
        // This reads the spinner's current value as an int.
        return this.spinner.getIntValue();
    }

    public void setText(String text) {
        // setText replaces the whole content of the text area rather than appending to it.
        this.textArea.setText(text);
    }

    @Override
    public String toString() {
        // Every instance returns the same fixed text from constraints[0].
        return constraints[0];
    }

    private void loadTexts() {
        // Each label's text is found by resolving a static key against the context, through a new
        // StringResource each time.
        this.descriptionLabel.setText(new StringResource(this.context, descriptionText).toString());
        this.spinnerLabel.setText(new StringResource(this.context, labelText).toString());
    }

    private void layoutComponents() {
        // A vertical gap of 12 pixels separates the spinner row from the text area.
        this.setLayout(new BorderLayout(0, 12));
        // The spinner row goes in the region named by constraints[1] and the text area in the
        // region named by constraints[2].
        this.add(this.createSpinnerPanel(), constraints[1]);
        this.add(new JScrollPane(this.textArea), constraints[2]);
        // The border comes from UITools' recommended border.
        this.setBorder(UITools.createRecommendedBorder());
    }

    private JComponent createSpinnerPanel() {
        StandardPanel standardPanel = new StandardPanel();
        // All four row components go into one addSpinner call, so they share a single row of the
        // StandardPanel.
        standardPanel.addSpinner(this.descriptionLabel, this.spinner, this.spinnerLabel, this.button);
        // finish is called after the row has been added, and the finished panel is returned.
        standardPanel.finish();
        return standardPanel;
    }

    static {
        // All keys and constraints are built once when the class is initialized, before any
        // constructor can use them.
        labelText = SpinnerPanel.decodeString(SpinnerPanel.decodeChars(""));
        descriptionText = SpinnerPanel.decodeString(SpinnerPanel.decodeChars(""));
        constraints = new String[]{SpinnerPanel.decodeString(SpinnerPanel.decodeChars("")), SpinnerPanel.decodeString(SpinnerPanel.decodeChars("")), SpinnerPanel.decodeString(SpinnerPanel.decodeChars(""))};
    }

    /**
     * Only a one-character input is changed, by an XOR with 0x1C. Longer inputs are returned
     * unchanged.
     */
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x1C);
        }
        return chars;
    }

    // Decodes an obfuscated string with a rotating five-value XOR key.
    private static String decodeString(char[] chars) {
        // The key is chosen by i % 5, so index 1 and index 6 both use 35. The given array is
        // overwritten.
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        // The result is interned, so equal strings share one instance.
        return new String(chars).intern();
    }
}
