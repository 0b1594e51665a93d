/*
 * A white, etched-border panel that stacks labels through the inherited addLabel. Its convenience
 * constructors add one content label or one bold label. setHeader swaps all content for a bold
 * title and a plain description.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.BoldLabel;
import com.elrorio.util.gui.elements.ContentLabel;

import java.awt.Color;
import javax.swing.JLabel;

public class LabelPanel extends StandardPanel {

  public static boolean debug;


  public LabelPanel() {
    setBackground(Color.WHITE);
    useEtchedBorder();
  }

  public LabelPanel(String labelText, String contentText) {
    this();
    addContentLabel(labelText, contentText);
  }

  public LabelPanel(String boldText) {
    this();
    addBoldLabel(boldText);
  }


  public void addContentLabel(String labelText, String contentText) {
    addLabel(new ContentLabel(labelText, contentText));
  }

  public void addBoldLabel(String boldText) {
    addLabel(new BoldLabel(boldText));
  }

  /**
   * Shows the given title in bold and the description below it, in place of what the panel showed.
   */
  public void setHeader(String title, String description) {
    removeAll();
    // rowIndex is reset along with removeAll so that the labels added next are placed from the
    // first row again.
    rowIndex = 0;
    addBoldLabel(title);
    addLabel(new JLabel(description));
    // The component set changed, so layout and painting must be redone for a panel that is already
    // shown.
    revalidate();
    repaint();
  }
}
