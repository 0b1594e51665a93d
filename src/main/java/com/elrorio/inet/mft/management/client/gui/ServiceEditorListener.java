/*
 * Edits an FTP service with four controls: an editable host combo filled from the manager's
 * network interface addresses, a port spinner, a type combo and a key alias combo. setDescriptor
 * copies an FtpServiceDescriptor into the controls, and getDescriptor builds a new one from the
 * current selections. accepts tells callers which descriptors the cast in setDescriptor can
 * handle. When no key aliases are given, the type combo offers a single fixed entry and both it
 * and the alias combo are disabled. isCorrect checks only that a non-blank host was entered.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

final class ServiceEditorListener extends ContextPanel implements ServiceEditor
{
  // Private ------------------------------------------------------------------

  private static final int DEFAULT_PORT = 21;

  private final JLabel hostLabel = new MarkedLabel();
  /**
   * This initializer runs after super(context) returns and before the constructor body, so
   * getHostAddresses sees whatever context the superclass constructor stored.
   */
  private final JComboBox hostField = new JComboBox(getHostAddresses());
  private final JLabel portLabel;
  private final PortSpinner portSpinner;

  private final JLabel typeLabel;
  private final JComboBox typeField;

  private final JLabel keyAliasLabel;
  private final JComboBox keyAliasField;

  private String[] keyAliasNames;

  private static final String[] STRINGS =
  {
    decode(mask("")),
    decode(mask("")),
    decode(mask("")),
    decode(mask("")),
    decode(mask("")),
    decode(mask("")),
    decode(mask("")),
    decode(mask("")),
    decode(mask("")),
    decode(mask("")),
    decode(mask("")),
    decode(mask("")),
    decode(mask("")),
    decode(mask("")),
    decode(mask("")),
    decode(mask("")),
  };


  // Constructor --------------------------------------------------------------

  public ServiceEditorListener(EventContext context, String[] aliases)
  {
    super(context);

    hostField.setEditable(true);
    portLabel = new MarkedLabel();
    // Ports are limited to 1 through 65535 and start at 21, the standard FTP control port.
    portSpinner = new PortSpinner(1L, 65535L, DEFAULT_PORT);

    typeLabel = new JLabel();
    // aliases must not be null. With at least one alias every supported type is offered; with
    // none, only a single fixed entry is shown and the combo is disabled.
    typeField = new JComboBox((aliases.length >0 ) ? FtpServiceDescriptor.SUPPORTED_TYPES :
            new String[]{STRINGS[10]});
    if (aliases.length ==0) {
      typeField.setEnabled(false);
    }
    keyAliasLabel = new JLabel();
    keyAliasField = new JComboBox(aliases);
    if (aliases.length == 0) keyAliasField.setEnabled(false);

    buildLabels();
    buildLayout();
  }
  
  public ServiceEditorListener(EventContext context, 
                        String[] keyAliases,  
                        FtpServiceDescriptor descriptor) {
      this(context, keyAliases);
      setDescriptor(descriptor);
  }


  // Public: ServiceEditor interface ------------------------------------------

  public boolean accepts(ServiceDescriptor service)
  {
    return (service instanceof FtpServiceDescriptor);
  }

  public ServiceDescriptor getDescriptor()
  {
    // Each call builds a new descriptor from the text of the current selections. For the editable
    // host combo, that is whatever the user typed or picked.
    return new FtpServiceDescriptor(hostField.getSelectedItem().toString(),
            portSpinner.getIntValue(), typeField.getSelectedItem().toString(), 
                                        keyAliasField.getSelectedItem().toString());
  }

  public void setDescriptor(ServiceDescriptor service)
  {
    // Callers should check accepts first, since any other descriptor type fails this cast with a
    // ClassCastException.
    FtpServiceDescriptor ftpService = (FtpServiceDescriptor) service;
    hostField.setSelectedItem(ftpService.getHost());
    portSpinner.setIntValue(ftpService.getPort());
    // The type combo is not editable, so a type missing from its list leaves the current selection
    // unchanged. The editable host combo takes any value.
    typeField.setSelectedItem(ftpService.getType());
    // A null alias keeps whichever alias is currently selected.
    if (ftpService.getKeyAlias() != null){
      keyAliasField.setSelectedItem(ftpService.getKeyAlias());
    }    
  }

  /**
   * Nothing is cleared; the controls keep their current values.
   */
  public void reset()
  {
  }

  public boolean isCorrect()
  {
    try
    {
      // The host text is trimmed, so a host of only spaces fails just like an empty one.
      ComponentVerifier.isTrue(hostField.getSelectedItem().
              toString().trim().length() != 0, hostField, STRINGS[9]);
    }
    catch (VerificationException e)
    {
      // On failure the user sees a notification with the verifier's message, and focus moves to
      // the component it names, here the host combo.
      new Notification(context, STRINGS[8], e.getMessage()).show();
      e.getComponent().requestFocus();
      return false;
    }
    return true;
  }


  // Public: ContextPanel interface -------------------------------------------

  public String toString()
  {
    return STRINGS[15];
  }


  // Private ------------------------------------------------------------------

  private void buildLabels()
  {
    hostLabel.setText(new StringResource(context, STRINGS[1]).toString());
    portLabel.setText(new StringResource(context, STRINGS[2]).toString());
    typeLabel.setText(new StringResource(context, STRINGS[0]).toString());
    keyAliasLabel.setText(new StringResource(context, STRINGS[3]).toString());
  }

  private void buildLayout()
  {
    setLayout(new BorderLayout());
    add(new JScrollPane(createFieldsPanel()), STRINGS[11]);
    add(buildButtonsPanel(), STRINGS[12]);
  }

  private JPanel createFieldsPanel()
  {
    // Column and row constraints come from STRINGS[5] and STRINGS[7]. Each label is followed by
    // its field, and the host, port and type fields get extra component constraints.
    JPanel panel = new JPanel(new MigLayout("", STRINGS[5], STRINGS[7]));

    panel.add(hostLabel);
    panel.add(hostField, STRINGS[4]);

    panel.add(portLabel);
    panel.add(portSpinner, STRINGS[6]);

    panel.add(typeLabel);
    panel.add(typeField, STRINGS[6]);

    panel.add(keyAliasLabel);
    panel.add(keyAliasField);

    return panel;
  }

  private JPanel buildButtonsPanel()
  {
    // An empty button array, so this panel holds no buttons.
    return UITools.createButtonsPanel(
      new JButton[0],
      2);
  }

  public String [] getHostAddresses() {

    try {
      ManagerSettings settings = ManagerSettings.load(context);

      NetworkInterfaceInfo[] info = settings.getNetworkInterfaces();

      // A TreeSet keeps the addresses sorted and drops duplicates, so two interfaces reporting the
      // same address give one entry. The fixed entry added first is sorted in with the rest.
      Set set = new TreeSet();
      set.add(STRINGS[13]);
      for (int i = 0; i < info.length; i++) {
        set.addAll(Arrays.asList(info[i].getAddresses()));
      }
      return (String[]) set.toArray(new String[set.size()]);
    }
    catch (Throwable e) {
      return new String[]{STRINGS[14]};
    }
  }

  // Masked string constants are decoded in two steps: mask, then decode.
  private static char[] mask(String text)
  {
    // Only one-character input is pre-XORed, with 0x1e; everything else reaches decode as is.
    char[] chars = text.toCharArray();
    if (chars.length == 1)
    {
      chars[0] ^= 0x1e;
    }
    return chars;
  }

  private static String decode(char[] chars)
  {
    // The five keys cycle by index: characters 0, 5, 10 and so on use 103, characters 1, 6, 11 use
    // 3, and so forth up to key 30 for indexes 4, 9, 14.
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 103;
          break;
        case 1:
          key = 3;
          break;
        case 2:
          key = 71;
          break;
        case 3:
          key = 67;
          break;
        default:
          key = 30;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
