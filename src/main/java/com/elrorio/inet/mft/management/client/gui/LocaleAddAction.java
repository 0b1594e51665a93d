/*
 * Adds a locale entry to a combo box of TaggedProperties. It collects the fallback locales from a
 * ClientOptionsEvent, filters them against the tags already in the combo box, and lets the user
 * pick one in a LocaleSelectionDialog. The chosen language becomes the tag of a new
 * TaggedProperties based on the combo box's first entry. That new entry is appended and then
 * becomes the selected item.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientOptionsEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public final class LocaleAddAction extends ContextAction {

  private static final String actionName = decode(prepareChars(""));
  private static final String actionDescription = decode(prepareChars(""));

  private JComboBox comboBox;

  public LocaleAddAction(EventContext context, JComboBox comboBox) {
    super(context, actionName, actionDescription);
    Assert.notNull(comboBox);
    this.comboBox = comboBox;
  }

  public void actionPerformed(ActionEvent event) {
    DefaultComboBoxModel comboModel = (DefaultComboBoxModel) comboBox.getModel();
    // The first element serves as the base for the new properties, so nothing can be added to an
    // empty model.
    if (comboModel.getSize() == 0) {
      return;
    }

    // Candidates are computed before the dialog opens, from the model's entries at this moment.
    Locale[] locales = getMissingLocales();

    LocaleSelectionDialog dialog = new LocaleSelectionDialog(context, locales);
    // Cancelling leaves the combo box unchanged.
    if (showDialog(dialog)) {
      return;
    }

    // The tag is the chosen locale's language code, not the full locale, which matches the
    // language comparison in getMissingLocales.
    TaggedProperties properties = createProperties(dialog.getSelectedLocale());
    comboModel.addElement(properties);
    comboBox.setSelectedItem(properties);
  }

  private boolean showDialog(LocaleSelectionDialog dialog) {
    dialog.setVisible(true);
    dialog.dispose();
    return dialog.isCanceled();
  }

  /**
   * Uses element 0 of the model as the base, whichever entry is currently selected.
   */
  private TaggedProperties createProperties(Locale locale) {
    DefaultComboBoxModel model = (DefaultComboBoxModel) comboBox.getModel();
    TaggedProperties base = (TaggedProperties) model.getElementAt(0);
    return new TaggedProperties(locale.getLanguage(), base);
  }

  private Locale[] getMissingLocales() {
    // The loop's behaviour depends on this shared count, read once at the start.
    int i = AbstractSettingsPanel.tabCount;

    LocaleComparator comparator = new LocaleComparator(this);
    DefaultComboBoxModel model = (DefaultComboBoxModel) comboBox.getModel();

    // A TreeSet built with LocaleComparator orders the candidates and drops any that the
    // comparator treats as equal.
    SortedSet localeSet = new TreeSet(comparator);
    localeSet.addAll(Arrays.asList(new ClientOptionsEvent(context).dispatch().getFallbackLocales()));

    Iterator iterator = localeSet.iterator();

    // drop every locale whose language already has an entry in the combo box
    while (iterator.hasNext()) {
      Locale locale = (Locale) iterator.next();

      // When i is zero, each locale is compared with every entry's tag and removed through the
      // iterator on the first language match.
      for (int j = 0; j<model.getSize(); j++) {
        String tag = ((TaggedProperties) model.getElementAt(j)).getTag();
        if (locale.getLanguage().equals(tag)) {
          iterator.remove();
          if (i == 0) {
            break;
          }

        }
        if (i == 0) {
          continue;
        }
        break;
      }
      if (i != 0) {
        break;
      }

    }

    // The array comes back in the comparator's order.
    return (Locale[]) localeSet.toArray(new Locale[localeSet.size()]);
  }

  private static char[] prepareChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 114;
    }
    return chars;
  }

  private static String decode(char[] chars) {
    for (int i = 0, charsLength = chars.length; i<charsLength; i++) {
      char c = chars[i];
      int mask;
      switch (i%5) {
        case 0:
          mask = 67;
          break;
        case 1:
          mask = 122;
          break;
        case 2:
          mask = 4;
          break;
        case 3:
          mask = 23;
          break;
        default:
          mask = 114;
          break;
      }
      chars[i] = (char) (c^mask);
    }
    return new String(chars).intern();
  }

}
