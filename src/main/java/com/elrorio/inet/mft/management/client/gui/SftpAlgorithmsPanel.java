/*
 * Settings panel with four tabbed multi-select lists for SFTP key exchange, cipher, MAC and
 * compression algorithms. The available options come from an SftpAlgorithms configuration fetched
 * when the panel is constructed, and the getters and setters pass selected elements straight to
 * the matching ListPanel. Any failure in fetching the configuration propagates out of the
 * constructor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.SftpAlgorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ListPanel;
import com.elrorio.util.gui.tools.StringResource;

class SftpAlgorithmsPanel
  extends AbstractSettingsPanel
{
  private static final String kexTitleKey = decode(toXorChars(""));
  
  private static final String cipherTitleKey = decode(toXorChars(""));
  
  private static final String compressionTitleKey = decode(toXorChars(""));
  
  private static final String macTitleKey = decode(toXorChars(""));
  
  private final ListPanel kexPanel;
  
  private final ListPanel cipherPanel;
  
  private final ListPanel macPanel;
  
  private final ListPanel compressionPanel;
  
  public SftpAlgorithmsPanel(EventContext context)
    throws Throwable
  {
    super(context);
    // The configuration class is loaded by name on first use and cached in algorithmsClass. The
    // result must be an SftpAlgorithms, and a null result would throw at the first getSupported
    // call.
    SftpAlgorithms algorithms = (SftpAlgorithms)new ConfigurationFetcher(this.context).load().findConfiguration(algorithmsClass != null ? algorithmsClass : (algorithmsClass = loadClass(algorithmsServiceName)));
    this.kexPanel = new ListPanel(this.context, algorithms.getSupportedKexes());
    // A MinSelectionListener is created for each list's JList; this panel does not keep the
    // instances.
    new MinSelectionListener(this.kexPanel.getList(), this.context);
    this.cipherPanel = new ListPanel(this.context, algorithms.getSupportedCiphers());
    new MinSelectionListener(this.cipherPanel.getList(), this.context);
    this.macPanel = new ListPanel(this.context, algorithms.getSupportedMacs());
    new MinSelectionListener(this.macPanel.getList(), this.context);
    this.compressionPanel = new ListPanel(this.context, algorithms.getSupportedCompressions());
    new MinSelectionListener(this.compressionPanel.getList(), this.context);
    // Tabs are added in a fixed order: key exchange, cipher, MAC, compression, so the MAC tab sits
    // before compression even though the fields are declared in another order.
    this.tabs.addTab(new StringResource(this.context, kexTitleKey).toString(), this.kexPanel);
    this.tabs.addTab(new StringResource(this.context, cipherTitleKey).toString(), this.cipherPanel);
    this.tabs.addTab(new StringResource(this.context, macTitleKey).toString(), this.macPanel);
    this.tabs.addTab(new StringResource(this.context, compressionTitleKey).toString(), this.compressionPanel);
  }
  
  public String[] getSelectedKexes()
  {
    return this.kexPanel.getSelectedElements();
  }
  
  public void setSelectedKexes(String[] kexes)
  {
    // Elements are handed over unchanged; how values absent from the list are handled is left to
    // ListPanel.
    this.kexPanel.setSelectedElements(kexes);
  }
  
  public String[] getSelectedCiphers()
  {
    return this.cipherPanel.getSelectedElements();
  }
  
  public void setSelectedCiphers(String[] ciphers)
  {
    this.cipherPanel.setSelectedElements(ciphers);
  }
  
  public String[] getSelectedMacs()
  {
    return this.macPanel.getSelectedElements();
  }
  
  public void setSelectedMacs(String[] macs)
  {
    this.macPanel.setSelectedElements(macs);
  }
  
  public String[] getSelectedCompressions()
  {
    return this.compressionPanel.getSelectedElements();
  }
  
  public void setSelectedCompressions(String[] compressions)
  {
    this.compressionPanel.setSelectedElements(compressions);
  }
  
  static Class loadClass(String name)
  {
    try
    {
      // Failure is rethrown as NoClassDefFoundError with the original exception as its cause.
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
    }
  }
  
  // First step of decoding an obfuscated string constant
  private static char[] toXorChars(String text)
  {
    char[] chars = text.toCharArray();
    // Only single-character text is changed in this first step.
    if (chars.length == 1) {
      chars[0] ^= 'z';
    }
    return chars;
  }
  
  // Second step: XOR each char with a five-char rotating key
  private static String decode(char[] value)
  {
    for (int i = 0; i < value.length; i++)
    {
      // The key depends on the position modulo 5, repeating every five characters.
      value[i] = (char)(value[i] ^ (i % 5 == 0 ? 'S' : i % 5 == 1 ? '\r' : i % 5 == 2 ? '\r' : i % 5 == 3 ? '\032' : 'z'));
    }
    return new String(value).intern();
  }
  
  /**
   * Declared last, but still initialized at class initialization, before any constructor uses it.
   */
  private static final String algorithmsServiceName = decode(toXorChars(""));
  
  /**
   * Cache for the class loaded in the constructor, shared by all instances.
   */
  static Class algorithmsClass;
}
