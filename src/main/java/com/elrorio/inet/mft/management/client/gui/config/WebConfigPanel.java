/*
 * Builds a Swing panel for editing a web server configuration: HTTP and HTTPS switches with bind
 * address and port, a key alias for HTTPS, ciphers to exclude, and two option flags. The
 * constructor creates every control and fills the address combos from locally known network
 * interfaces. It then applies texts and lays the controls out. setConfiguration copies a
 * WebConfiguration into the controls, and getConfiguration builds a new one from their current
 * state, so the two form a round trip. All texts and layout constraints come from the static
 * STRINGS table, decoded once when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.MinSelectionListener;
import com.elrorio.inet.mft.management.client.gui.ManagerSettings;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.ListPanel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

final class WebConfigPanel extends ContextPanel
{

  private final JCheckBox httpEnabledBox;
  private final JComboBox httpAddressBox;
  private final JLabel httpAddressLabel;
  private final PortSpinner httpPortSpinner;
  private final JCheckBox httpsEnabledBox;
  private final JComboBox httpsAddressBox;
  private final JLabel httpsAddressLabel;
  private final PortSpinner httpsPortSpinner;
  private final JLabel keyAliasLabel;
  private final JComboBox keyAliasBox;
  private final JLabel excludedCiphersLabel;
  /**
   * List entries the user leaves unselected are what getConfiguration reports as excluded ciphers.
   */
  private final ListPanel excludedCiphersPanel;
  private final JCheckBox lostPasswordBox;
  private final JCheckBox redirectHttpBox;

  // Encoded strings, decoded once at class load
  private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")), decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars(""))};

  public WebConfigPanel(EventContext context, String[] keyAliases, String[] excludedCiphers)
  {
    super(context);
    // Fetched once and used as the item source for both address combos, which are made editable so
    // an address not in the list can be typed.
    String[] interfaces = getLocalAddresses();

    httpEnabledBox = new JCheckBox();
    httpAddressBox = new JComboBox(interfaces);
    httpAddressBox.setEditable(true);
    httpAddressLabel = new JLabel();
    httpPortSpinner = new PortSpinner();

    httpsEnabledBox = new JCheckBox();
    httpsAddressBox = new JComboBox(interfaces);
    httpsAddressBox.setEditable(true);
    httpsAddressLabel = new JLabel();
    httpsPortSpinner = new PortSpinner();

    keyAliasLabel = new JLabel();
    keyAliasBox = new JComboBox(keyAliases);

    // Without any key alias HTTPS cannot be set up, so its checkbox and the alias combo start
    // disabled.
    if (keyAliases.length == 0)
    {
      httpsEnabledBox.setEnabled(false);
      keyAliasBox.setEnabled(false);
    }

    lostPasswordBox = new JCheckBox();
    redirectHttpBox = new JCheckBox();
    
    excludedCiphersLabel = new JLabel();
    excludedCiphersPanel = new ListPanel(this.context, excludedCiphers, false);

    // Created only for its effect on the cipher list; the reference is not kept.
    new MinSelectionListener(excludedCiphersPanel.getList(), this.context);

    // Runs after every field is assigned, because both methods read the fields.
    applyTexts();
    layoutComponents();
  }

  public WebConfiguration getConfiguration()
  {
    // Address combos are editable, so the selected item may be typed text rather than a listed
    // address; toString turns either into a String. A missing key alias becomes an empty string,
    // and excluded ciphers are the unselected list entries.
    return new WebConfiguration(
        httpEnabledBox.isSelected(),
        httpAddressBox.getSelectedItem().toString(),
        httpPortSpinner.getIntValue(),
        httpsEnabledBox.isSelected(),
        httpsAddressBox.getSelectedItem().toString(),
        httpsPortSpinner.getIntValue(),
        keyAliasBox.getSelectedItem() != null ? keyAliasBox.getSelectedItem().toString() : "",
            excludedCiphersPanel.getUnselectedElements(),
        lostPasswordBox.isSelected(),
        redirectHttpBox.isSelected()
        );
  }

  public void setConfiguration(WebConfiguration configuration)
  {
    // Address and port are filled and enabled according to the HTTP flag before the checkbox
    // itself is set; the HTTPS block below follows the same order.
    httpAddressBox.setSelectedItem(configuration.getHttpAddress());
    httpAddressBox.setEnabled(configuration.getHttpEnabled());
    httpPortSpinner.setIntValue(configuration.getHttpPort());
    httpPortSpinner.setEnabled(configuration.getHttpEnabled());
    httpEnabledBox.setSelected(configuration.getHttpEnabled());

    httpsAddressBox.setSelectedItem(configuration.getHttpsAddress());
    httpsAddressBox.setEnabled(configuration.getHttpsEnabled());
    httpsPortSpinner.setIntValue(configuration.getHttpsPort());
    httpsPortSpinner.setEnabled(configuration.getHttpsEnabled());
    httpsEnabledBox.setSelected(configuration.getHttpsEnabled());

    String keyAlias = configuration.getKeyAlias();
    
    // With no stored alias the first available one is chosen, e.g. aliases {a, b} and null gives
    // a; if there are no aliases either, null is passed to setSelectedItem.
    if (keyAlias == null && keyAliasBox.getItemCount() > 0)
    {
      keyAliasBox.setSelectedIndex(0);
    }  
    else keyAliasBox.setSelectedItem(keyAlias);
    // Follows the HTTPS flag, like the HTTPS address and port.
    keyAliasBox.setEnabled(configuration.getHttpsEnabled());
    
    excludedCiphersPanel.setUnselectedElements(configuration.getExcludedCiphers());

    lostPasswordBox.setSelected(configuration.getLostPasswordEnabled());
    redirectHttpBox.setSelected(configuration.getRedirectHttp());
  }

  public String toString()
  {
    // Display text for the panel, looked up through the event context.
    return new StringResource(context, STRINGS[0]).toString();
  }

  private void applyTexts()
  {
    // One address label text, STRINGS[11], serves both the HTTP and the HTTPS rows.
    httpEnabledBox.setText(new StringResource(context, STRINGS[15]).toString());
    httpAddressLabel.setText(new StringResource(context, STRINGS[11]).toString());

    httpsEnabledBox.setText(new StringResource(context, STRINGS[13]).toString());
    httpsAddressLabel.setText(new StringResource(context, STRINGS[11]).toString());
    keyAliasLabel.setText(new StringResource(context, STRINGS[17]).toString());
    excludedCiphersLabel.setText(new StringResource(context, STRINGS[14]).toString());
    lostPasswordBox.setText(new StringResource(context, STRINGS[16]).toString());
    redirectHttpBox.setText(new StringResource(context, STRINGS[12]).toString());
  }

  private void layoutComponents()
  {
    // Created only for their effect; the HTTPS one also covers the key alias combo.
    new EnablingController(httpEnabledBox, httpAddressBox, httpPortSpinner);
    new EnablingController(httpsEnabledBox, new JComponent[]{
        httpsAddressBox,
        httpsPortSpinner,
        keyAliasBox});

    JPanel innerPanel = new JPanel(new BorderLayout(0, 0));
    // Main controls, cipher list and options go into BorderLayout regions named by STRINGS
    // entries; the outer scroll pane reuses the cipher list's constraint.
    innerPanel.add(createMainPanel(), STRINGS[3]);

    // 12-pixel gap left, right and below the cipher list, none above.
    excludedCiphersPanel.setBorder(BorderFactory.createEmptyBorder(0, 12, 12, 12));
    innerPanel.add(excludedCiphersPanel, STRINGS[5]);
    
    
    innerPanel.add(createOptionsPanel(), STRINGS[4]);

    setLayout(new BorderLayout(0, 0));
    add(new JScrollPane(innerPanel), STRINGS[5]);
  }

  private JComponent createMainPanel()
  {
    // MigLayout takes layout, column and row constraints; the layout constraint is empty, and both
    // address combos share one component constraint.
    JPanel panel = new JPanel(new MigLayout("", STRINGS[10], STRINGS[6]));
    panel.add(httpEnabledBox);
    panel.add(httpAddressBox, STRINGS[9]);
    panel.add(httpAddressLabel);
    panel.add(httpPortSpinner, STRINGS[8]);
    panel.add(httpsEnabledBox);
    panel.add(httpsAddressBox, STRINGS[9]);
    panel.add(httpsAddressLabel);
    panel.add(httpsPortSpinner, STRINGS[8]);
    panel.add(keyAliasLabel);
    panel.add(keyAliasBox, STRINGS[8]);
    panel.add(excludedCiphersLabel, STRINGS[8]);
    return panel;
  }

  private JPanel createOptionsPanel()
  {
    JPanel optionsPanel = new JPanel(new MigLayout("", STRINGS[7], STRINGS[6]));
    optionsPanel.add(lostPasswordBox, STRINGS[8]);
    optionsPanel.add(redirectHttpBox, STRINGS[8]);
    return optionsPanel;
  }

  public String[] getLocalAddresses()
  {
    try
    {
      NetworkInterfaceInfo[] ni =
          ManagerSettings.load(context).getNetworkInterfaces();

      // A TreeSet keeps the addresses sorted and drops duplicates, e.g. an address reported by two
      // interfaces appears once.
      Set set = new TreeSet();

      // Added before the interface addresses so it is always among the choices.
      set.add(STRINGS[2]);

      for (int i = 0; i < ni.length; i++)
        set.addAll(Arrays.asList(ni[i].getAddresses()));

      return (String[])set.toArray(new String[set.size()]);
    }
    catch (Throwable e)
    {
    }
    // Reached only when loading settings or reading interfaces throws; both combos then offer a
    // single entry.
    return new String[]{STRINGS[1]};
  }

  private static char[] toChars(String s)
  {
    // A one-character string gets an extra XOR with 0x18 on its only char before decode applies
    // its own key.
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 0x18;
    return chars;
  }

  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      // The key cycles through five values by position, e.g. index 7 gives 7 % 5 = 2 and key 27;
      // XOR is its own inverse, so the same key applied again restores the char.
      switch (i % 5)
      {
        case 0:
          key = 13;
          break;
        case 1:
          key = 71;
          break;
        case 2:
          key = 27;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 24;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interned, so equal decoded strings share one instance.
    return new String(chars).intern();
  }
}
