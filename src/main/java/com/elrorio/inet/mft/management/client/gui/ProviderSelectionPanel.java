/*
 * Lets the user pick one of several resource editors from a combo box and shows the matching
 * editor's panel in a card layout below it. The editors come from an ItemsEvent fired in the
 * context at construction. Each editor is added both as a combo item and as a card keyed by its
 * toString text, and a CardSwitchListener ties the two together. Reading the resource and checking
 * correctness go to whichever editor is selected, while setResource goes to the first editor that
 * accepts the descriptor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class ProviderSelectionPanel extends ContextPanel implements ResourceEditor, Verifiable {
  private static final String nameKey = decodeStaticString(toEncodedChars(""));
  private static final String titleKey = decodeStaticString(toEncodedChars(""));
  private static final String labelKey = decodeStaticString(toEncodedChars(""));

  private final JLabel label;
  private final JComboBox selector;
  private final String titleText;
  private final String helpText;

  public ProviderSelectionPanel(EventContext context, boolean multiSelection) {
    super(context);
    JPanel configurationPanel = new JPanel(new CardLayout());
    label = new JLabel();
    selector = new JComboBox();
    // With multiSelection false the combo is disabled, so the user stays on the first editor
    // added, which the default combo model selects automatically.
    selector.setEnabled(multiSelection);
    // Attached before the loop, so the selection event caused by adding the first item already
    // reaches it.
    selector.addItemListener(new CardSwitchListener(this, configurationPanel));
    ResourceEditor[] configurationPanels = new ItemsEvent(this.context).fire().getItems();
    for (ResourceEditor panel : configurationPanels) {
      selector.addItem(panel);
      // The card key is the editor's toString text, so editors need distinct texts to get separate
      // cards.
      configurationPanel.add((JComponent) panel, panel.toString());
    }
    titleText = new StringResource(this.context, nameKey).toString();
    helpText = new StringResource(this.context, titleKey).toString();
    // The label text is set only here; nothing in this class calls updateLabel again.
    updateLabel();
    setLayout(new BorderLayout());
    // The two strings in texts serve as BorderLayout placement constraints for the selector row
    // and the card area.
    add(createSelectorPanel(), texts[0]);
    add(configurationPanel, texts[1]);
  }

  @Override
  public boolean accepts(ResourceDescriptor descriptor) {
    // True when any editor in the combo accepts the descriptor.
    return findAccepting(descriptor) != null;
  }

  @Override
  public ResourceDescriptor getResource() {
    // Returns the selected editor's resource. setResource does not change the selection, so this
    // need not be the editor it last filled.
    return ((ResourceEditor) selector.getSelectedItem()).getResource();
  }

  @Override
  public void setResource(ResourceDescriptor descriptor) {
    ResourceEditor acceptingPanel = findAccepting(descriptor);
    if (acceptingPanel != null) {
      acceptingPanel.setResource(descriptor);
    }
  }

  @Override
  public boolean isCorrect() {
    // Casts the selected editor to Verifiable, so every editor supplied by the ItemsEvent is
    // expected to implement that interface as well.
    return ((Verifiable) selector.getSelectedItem()).isCorrect();
  }

  public String getHelpText() {
    return helpText;
  }

  @Override
  public String toString() {
    return titleText;
  }

  /**
   * A linear scan in combo order: the first accepting editor wins, and null means none accepts,
   * which setResource treats as a no-op.
   */
  private ResourceEditor findAccepting(ResourceDescriptor descriptor) {
    for (int i = 0; i < selector.getItemCount(); i++) {
      ResourceEditor resourceEditor = (ResourceEditor) selector.getItemAt(i);
      if (resourceEditor.accepts(descriptor)) {
        return resourceEditor;
      }
    }
    return null;
  }

  private void updateLabel() {
    label.setText(new StringResource(context, labelKey).toString());
  }

  private JPanel createSelectorPanel() {
    StandardPanel panel = new StandardPanel();
    panel.addComboBox(label, selector);
    // Twelve pixels of empty space below the selector separate it from the card area.
    panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));
    return panel;
  }

  private static final String[] texts = {
      decodeStaticString(toEncodedChars("")),
      decodeStaticString(toEncodedChars("")),
  };

  /**
   * Only a single-character constant is XORed here before decoding.
   */
  private static char[] toEncodedChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x76;
    }
    return chars;
  }

  // Reverses the per-position XOR applied to the string constants.
  private static String decodeStaticString(char[] chars) {
    // Five keys are applied in rotation by index mod 5, in place.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 72;
          break;
        case 1:
          key = 61;
          break;
        case 2:
          key = 65;
          break;
        case 3:
          key = 82;
          break;
        default:
          key = 118;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
