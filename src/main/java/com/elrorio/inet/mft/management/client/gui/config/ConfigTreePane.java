/*
 * Builds a navigation tree of configuration pages, each page filled from the ManagerSettings or
 * ManagerSession passed to the constructor. The constructor creates all seven pages from the
 * current values, adds one labelled child per page under a ClientTreeItem root and sorts them,
 * then registers the pages as nodes. isCorrect combines the checks of four pages. getSettings and
 * getOptions copy edited page values back into those same two objects and return them, so callers
 * read results through these getters after editing ends.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.ServerAliasSource;
import com.elrorio.inet.mft.management.client.gui.ManagerSession;
import com.elrorio.inet.mft.management.client.gui.ManagerSettings;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class ConfigTreePane extends TreeNavigationPane implements Verifiable {

  /**
   * Shared by all instances; set once in the static block from a class resource and handed to the
   * general page.
   */
  private static final Icon treeIcon;
  /**
   * Filled on first use in the static block and reused when already set.
   */
  static Class cachedClass;
  private static final String[] encodedStrings = {
      decodeString(decodeChars("")),
      decodeString(decodeChars(""))
  };

  static {
    // The class is looked up through classForName, so a failed lookup surfaces as
    // NoClassDefFoundError during class initialization.
    treeIcon = new ImageIcon((cachedClass == null
        ? (cachedClass = classForName(decodeString(decodeChars(""))))
        : cachedClass).getResource(decodeString(decodeChars(""))), "");
  }

  private final ManagerSettings settings;
  private final ManagerSession options;
  private final ManagerServicePanel generalNode;
  private final ManagerConfigItem serverNode;
  private final WebConfigItem accountNode;
  private final StringListPanel scheduleNode;
  private final EmailServicePanel logNode;
  private final FailoverServicePanel securityNode;
  private final ClientConfigItem extrasNode;

  public ConfigTreePane(EventContext context, ManagerSettings settings, ManagerSession options) throws Throwable {
    super(new ClientTreeItem(context));
    this.settings = settings;
    this.options = options;
    // Title and description are resolved through StringResource; the page also starts from the
    // session's configuration and enabled flag.
    this.generalNode =
        new ManagerServicePanel(context, treeIcon, (new StringResource(context, encodedStrings[1])).toString(), (new StringResource(context, encodedStrings[0])).toString(), true, options.getConfiguration(), options.isEnabled());
    this.serverNode =
        new ManagerConfigItem(context, settings.getManagerConfiguration(), settings.getSecurityConfiguration());
    // Supplies the key-pair aliases that the web page offers alongside the settings' hosts and key
    // data.
    ServerAliasSource holder = ServerAliasSource.load(context);
    this.accountNode =
        new WebConfigItem(context, holder.getKeyPairMap().getAliases(), settings.getServiceHosts(), settings.getWebConfiguration(), settings.getTaggedProperties(), settings.getKeyData());
    this.scheduleNode = new StringListPanel(context, settings.getServiceNames());
    this.logNode =
        new EmailServicePanel(context, settings.getEmailConfiguration(), settings.getProperties());
    this.securityNode = new FailoverServicePanel(context, settings.getFailoverConfiguration());
    this.extrasNode =
        new ClientConfigItem(context, options.getService());
    // Root children are added and sorted before addNodes registers the pages under the same root.
    this.populateRoot();
    this.addNodes();
  }

  /**
   * True only when the general, server, log and security pages all pass; the account, schedule and
   * extras pages are not checked. Evaluation stops at the first failing page.
   */
  @Override
  public boolean isCorrect() {
    return generalNode.isCorrect() && serverNode.isCorrect() &&
        logNode.isCorrect() && securityNode.isCorrect();
  }

  /**
   * Writes each page's current values into the settings object given to the constructor and
   * returns that same instance, so the caller's object is changed in place.
   */
  public ManagerSettings getSettings() {
    this.settings
        .setManagerConfiguration(this.serverNode.getManagerConfiguration());
    this.settings.setSecurityConfiguration(
        this.serverNode.getSecurityServiceConfiguration());
    settings.setWebConfiguration(this.accountNode.getWebConfiguration());
    settings.setTaggedProperties(this.accountNode.getPropertiesArray());
    settings.setKeyData(this.accountNode.getData());
    settings.setServiceNames(this.scheduleNode.getStrings());
    settings.setEmailConfiguration(this.logNode.getConfiguration());
    settings.setProperties(logNode.getProperties());
    settings.setFailoverConfiguration(this.securityNode.getConfiguration());
    return this.settings;
  }

  /**
   * Same pattern as getSettings for the session: the general page supplies configuration and
   * enabled flag, the extras page the service.
   */
  public ManagerSession getOptions() {
    this.options.setConfiguration(this.generalNode.getConfiguration());
    this.options.setEnabled(generalNode.isOptionalSelected());
    this.options.setService(
        this.extrasNode.getClientConfiguration());
    return this.options;
  }

  /**
   * Each child label is the page's toString with its description or title as secondary text;
   * sortChildren reorders them, so display order need not match this insertion order.
   */
  private void populateRoot() {
    ClientTreeItem root = (ClientTreeItem) getRoot();
    root.addChild(this.generalNode.toString(),
        this.generalNode.getDescription());
    root.addChild(this.serverNode.toString(),
        this.serverNode.getDescription());
    root.addChild(this.accountNode.toString(), this.accountNode.getDescription());
    root.addChild(this.logNode.toString(), this.logNode.getTitle());
    root.addChild(this.securityNode.toString(), this.securityNode.getTitle());
    root.addChild(this.scheduleNode.toString(), this.scheduleNode.getTitle());
    root.addChild(this.extrasNode.toString(), this.extrasNode.getDescription());
    root.sortChildren();
  }

  protected void addNodes() {
    ClientTreeItem root = (ClientTreeItem) getRoot();
    addNode(root, this.generalNode);
    addNode(root, this.serverNode);
    addNode(root, this.accountNode);
    addNode(root, this.logNode);
    addNode(root, this.securityNode);
    addNode(root, this.scheduleNode);
    addNode(root, this.extrasNode);
  }

  /**
   * A ClassNotFoundException is wrapped in NoClassDefFoundError and rethrown through sneakyThrow,
   * so neither this method nor the static block needs a throws clause.
   */
  static Class classForName(String className) {
    try {
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError().initCause(e);
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * A one-character input has that character XORed with 84; any other length passes through
   * unchanged.
   */
  private static char[] decodeChars(String encoded) {
    char[] chars = encoded.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 84;
    }

    return chars;
  }

  // Decodes an obfuscated literal with a rotating five-value XOR key.
  private static String decodeString(char[] chars) {
    int length = chars.length;
    char[] buffer = chars;

    // Overwrites the given array in place, XORing each char with a key picked by its position mod
    // 5; for example index 7 gives 7 % 5 = 2 and key 57. The result is interned.
    for (int i = 0; (length = length) > i; i++) {
      char[] target = buffer;
      int index = i;
      char current = buffer[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 35;
          break;
        case 1:
          key = 9;
          break;
        case 2:
          key = 57;
          break;
        case 3:
          key = 120;
          break;
        default:
          key = 84;
      }

      target[index] = (char) (current ^ key);
    }

    return (new String(buffer)).intern();
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
