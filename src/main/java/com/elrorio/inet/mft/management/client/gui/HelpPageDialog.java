/*
 * Shows a page loaded from a URL in a resizable, scrollable dialog with a row of two buttons. The
 * constructor loads the page into a read-only JEditorPane and hands that pane to a print action.
 * It then wraps the pane in a scroll pane sized by the static width and height and adds it to the
 * dialog content. composeButtonsPanel builds the button row, with OK first and the print action
 * second.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.net.URL;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

final class HelpPageDialog extends StandardDialog {

  private static final String title = decode(prepareChars(""));

  private static int width = 720;

  private static int height = 590;

  private final Action pageAction;

  /**
   * Throws IOException when setPage cannot load the URL, so no dialog is built for a page that
   * cannot be read.
   */
  public HelpPageDialog(EventContext context, URL url) throws IOException {
    // A null owner is passed, and the title key is resolved to text through StringResource using
    // the context.
    super(null, new StringResource(context, title).toString(), new JPanel(new BorderLayout()), context);
    final JEditorPane editorPane = new JEditorPane();
    editorPane.setEditable(false);
    editorPane.setPage(url);

    // The print action gets this same editor pane, so it acts on the page exactly as it was
    // loaded.
    pageAction = new PrintAction(this.context, editorPane);
    JScrollPane jScrollPane = new JScrollPane(editorPane);
    // The preferred size, 720 by 590 unless the static fields change, sets the initial size;
    // setResizable lets the user change it afterwards.
    jScrollPane.setPreferredSize(new Dimension(width, height));
    content.add(jScrollPane);
    setResizable(true);
  }

  protected JPanel composeButtonsPanel() {
    JButton okButton = new JButton(okAction);
    JButton pageButton = new JButton(pageAction);
    JButton[] buttons = {okButton, pageButton};
    JPanel buttonsPanel = UITools.createButtonsPanel(buttons, 2);
    // Zero insets remove any padding around the button row.
    buttonsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    return buttonsPanel;
  }

  /**
   * Only a one-character input gets the extra fixed XOR; other input passes to decode unchanged.
   */
  private static char[] prepareChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x2a;
    }
    return chars;
  }

  // strings are stored scrambled with a position-dependent XOR key
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 51;
          break;
        case 1:
          key = 95;
          break;
        case 2:
          key = 5;
          break;
        case 3:
          key = 27;
          break;
        default:
          key = 42;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
