/*
 * Panel for editing a list of TaggedProperties profiles and an image. The top control area holds
 * an image preview with a load button, and a profile combo with apply and reset buttons. The table
 * below shows the properties of the profile selected in the combo. The combo model holds the
 * working list that getProfiles reads back, while the constructor's array stays as the source that
 * ReloadAction restores. Package-level static helpers give the listener and action classes access
 * to private methods.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.LocaleAddAction;
import com.elrorio.inet.mft.management.client.gui.PropertiesTableModel;
import com.elrorio.inet.mft.management.client.gui.TaggedPropertiesRenderer;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.TaggedProperties.TagComparator;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.ImageFileChooser;
import com.elrorio.util.gui.tools.LoadDataAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

final class TaggedPropertiesPanel extends ContextPanel {

  private static final String[] encodedStrings = {
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars(""))
  };
  /**
   * Preferred height in pixels of the table's scrollable viewport.
   */
  private static final int PANEL_HEIGHT = 250;
  /**
   * The array passed to the constructor; it is never reassigned and is read only through
   * profilesOf for a reset.
   */
  private final TaggedProperties[] profiles;
  private final JLabel nameLabel;
  private final JComboBox profileCombo;
  private final JButton applyButton;
  private final JButton resetButton;
  private final PropertiesTableModel tableModel;
  private final JTable table;
  /**
   * The bytes currently shown in the preview, replaced by every setImage call.
   */
  private byte[] imageBytes;
  private final JLabel sourceLabel;
  private final JLabel previewLabel;
  private final JButton loadButton;

  /**
   * Components are built first, then the table is configured and the panel laid out; setProfiles
   * and setImage run last to fill the combo, table and preview.
   */
  public TaggedPropertiesPanel(EventContext context, TaggedProperties[] profiles, byte[] imageBytes) {
    super(context);
    this.profiles = profiles;
    nameLabel = new JLabel();
    profileCombo = new JComboBox();
    profileCombo.setRenderer(new TaggedPropertiesRenderer(this.context));
    profileCombo.addItemListener(new ProfileSelectionListener(this));
    applyButton = new JButton(new LocaleAddAction(this.context, profileCombo));
    // Stays disabled until updateButtonState finds at least one profile in the combo.
    applyButton.setEnabled(false);
    resetButton = new JButton(new ReloadAction(this.context, this));
    tableModel = new PropertiesTableModel(this.context);
    table = new JTable(tableModel);
    sourceLabel = new JLabel();
    previewLabel = new JLabel();
    loadButton = new JButton(createLoadAction());
    configureTable();
    setLabelTexts();
    layoutPanels();
    setProfiles(profiles);
    setImage(imageBytes);
  }

  /**
   * Reads the combo model in display order, which is the sorted copies plus anything added since;
   * if setProfiles got null, this is the combo's initial empty model.
   */
  public TaggedProperties[] getProfiles() {
    int flag = ConfigFlags.cancelled;
    List list = new ArrayList();
    DefaultComboBoxModel model = (DefaultComboBoxModel) profileCombo.getModel();

    for (int i = 0; i < model.getSize(); i++) {
      list.add((TaggedProperties) model.getElementAt(i));
      // When the flag is nonzero only the first profile is collected.
      if (flag != 0) {
        break;
      }
    }

    return (TaggedProperties[]) list
        .toArray(new TaggedProperties[list.size()]);
  }

  public byte[] getImageBytes() {
    return this.imageBytes;
  }

  @Override
  public String toString() {
    return (new StringResource(this.context, encodedStrings[13])).toString();
  }

  private void configureTable() {
    table.putClientProperty(encodedStrings[3], Boolean.TRUE);
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setIntercellSpacing(new Dimension(0, 0));
    table.getTableHeader().setReorderingAllowed(false);
    // configureTable requires the model to have at least two columns, or getColumn throws.
    // Preferred widths of 5 and 15 set how the table splits its width between the two columns.
    table.getColumnModel().getColumn(0).setMinWidth(5);
    table.getColumnModel().getColumn(0).setPreferredWidth(5);
    table.getColumnModel().getColumn(1).setMinWidth(5);
    table.getColumnModel().getColumn(1).setPreferredWidth(15);
    // The viewport width follows the table's preferred width, while its height is fixed at
    // PANEL_HEIGHT.
    table.setPreferredScrollableViewportSize(
        new Dimension(table.getPreferredSize().width, PANEL_HEIGHT));
  }

  /**
   * Ties together the image chooser, the handler that receives loaded data, and an error notice
   * for failed loads.
   */
  private LoadDataAction createLoadAction() {
    ImageLoadHandler loadListener = new ImageLoadHandler(this);
    Notification notification =
        new Notification(this.context, encodedStrings[1], encodedStrings[0], Notification.ERROR);
    return new LoadDataAction(this.context, encodedStrings[2], loadListener,
        createFileChooser(), notification);
  }

  private JFileChooser createFileChooser() {
    return new ImageFileChooser(
        (new StringResource(this.context, encodedStrings[6])).toString());
  }

  private void setLabelTexts() {
    nameLabel.setText(
        (new StringResource(this.context, encodedStrings[7])).toString());
    sourceLabel.setText(
        (new StringResource(this.context, encodedStrings[8])).toString());
  }

  private void layoutPanels() {
    setLayout(new BorderLayout(0, 0));
    this.add(createControlPanel(), encodedStrings[4]);
    this.add(createTablePanel(), encodedStrings[5]);
  }

  private JPanel createControlPanel() {
    JPanel panel =
        new JPanel(new MigLayout("", encodedStrings[12], encodedStrings[10]));
    panel.add(sourceLabel);
    JScrollPane pane = new JScrollPane(previewLabel);
    // A fixed 150 by 70 viewport lets a large image scroll instead of enlarging the control panel.
    pane.setPreferredSize(new Dimension(150, 70));
    panel.add(pane);
    panel.add(loadButton, encodedStrings[11]);
    panel.add(nameLabel);
    panel.add(profileCombo, encodedStrings[9]);
    panel.add(applyButton, encodedStrings[9]);
    panel.add(resetButton, encodedStrings[11]);
    return panel;
  }

  private JPanel createTablePanel() {
    JPanel panel = new JPanel(new BorderLayout(0, 0));
    panel.add(new JScrollPane(table), encodedStrings[5]);
    panel.setBorder(UITools.createRecommendedBorder());
    return panel;
  }

  /**
   * A null argument leaves the combo unchanged, but the finally block still updates the apply
   * button.
   */
  private void setProfiles(TaggedProperties[] newProfiles) {
    int flag = ConfigFlags.cancelled;

    try {
      if (newProfiles == null) {
        return;
      }

      TaggedProperties[] properties =
          new TaggedProperties[newProfiles.length];

      for (int i = 0; i < properties.length; i++) {
        // Each profile goes through the TaggedProperties constructor before sorting, so the sort
        // reorders this new array and not the caller's.
        properties[i] = new TaggedProperties(newProfiles[i]);
        if (flag != 0) {
          break;
        }
      }

      Arrays.sort(properties, new TaggedProperties.TagComparator());
      // A non-empty array makes the new model select its first element, so the table shows that
      // profile; an empty array leaves the selection null.
      DefaultComboBoxModel model = new DefaultComboBoxModel(properties);
      profileCombo.setModel(model);
      refreshTableSelection();
    } finally {
      updateButtonState();
    }
  }

  private void updateButtonState() {
    // The apply button is enabled only when the combo has at least one profile.
    applyButton.setEnabled(profileCombo.getModel().getSize() > 0);
  }

  private void setImage(byte[] bytes) {
    previewLabel.setIcon(new ImageIcon(bytes));
    // The bytes are kept only after the icon is built from them.
    this.imageBytes = bytes;
  }

  private void refreshTableSelection() {
    TaggedProperties properties =
        (TaggedProperties) profileCombo.getSelectedItem();
    tableModel.setProperties(properties);
  }

  /**
   * Package-level static access to private methods, used by the load handler, the selection
   * listener and ReloadAction.
   */
  static void setImageFor(TaggedPropertiesPanel panel, byte[] bytes) {
    panel.setImage(bytes);
  }

  static void refreshSelection(TaggedPropertiesPanel panel) {
    panel.refreshTableSelection();
  }

  static TaggedProperties[] profilesOf(TaggedPropertiesPanel panel) {
    return panel.profiles;
  }

  static void setProfilesFor(
      TaggedPropertiesPanel panel, TaggedProperties[] profiles) {
    panel.setProfiles(profiles);
  }

  /**
   * A one-character input has that character XORed with 3; any other length passes through
   * unchanged.
   */
  private static char[] decodeChars(String encoded) {
    char[] chars = encoded.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 3;
    }

    return chars;
  }

  // Decodes an obfuscated literal with a rotating five-value XOR key.
  private static String decodeString(char[] chars) {
    int length = chars.length;
    char[] buffer = chars;

    // Same in-place scheme with keys 32, 82, 119, 109 and 3 by position mod 5; for example index 9
    // uses 3.
    for (int i = 0; (length = length) > i; i++) {
      char[] target = buffer;
      int index = i;
      char current = buffer[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 32;
          break;
        case 1:
          key = 82;
          break;
        case 2:
          key = 119;
          break;
        case 3:
          key = 109;
          break;
        default:
          key = 3;
      }

      target[index] = (char) (current ^ key);
    }

    return (new String(buffer)).intern();
  }
}
