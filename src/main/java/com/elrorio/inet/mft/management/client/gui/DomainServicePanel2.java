/*
 * A navigation-tree item for one domain that edits that domain's service descriptor in a
 * ServiceEditorPanel shown as a tab, with add and delete actions offered both as buttons and in a
 * popup menu. The constructor takes the first descriptor of the domain that matches two looked-up
 * service classes, loads it into the editor and binds this item in the event context; destroy
 * removes that binding. Edits stay in the editor until commit copies them into the held
 * descriptor, and reload throws them away by loading the held one again. Permission requests from
 * other components for the same service are refused in handle.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public final class DomainServicePanel2 extends NamedTreeItem implements JobEventHandler {

  /**
   * The committed descriptor, null when the domain has no matching service; only commit replaces
   * it after construction.
   */
  private ServiceDescriptor serviceDescriptor;
  private final ServiceEditorPanel servicePanel;
  private final Action addAction;
  private final Action deleteAction;
  
  public DomainServicePanel2(EventContext eventContext, DomainDescriptor domainDescriptor) {
    super(eventContext, domainDescriptor.getName());
    int openCount = menuOpenCount;
    // Looked up before the editor exists so that the editor can be filled with it once built.
    serviceDescriptor = findServiceDescriptor(domainDescriptor);
    // The editor's title and tooltip come from resource keys, and its handlers come from
    // dispatching a ClassEvent for the domain name and the editor class; that class is looked up
    // once and then cached in servicePanelClass.
    servicePanel = new ServiceEditorPanel(strings[1],
      new StringResource(context, titleKey).toString(),
      new StringResource(context, tooltipKey).toString(), new ClassEvent(context,
        domainDescriptor.getName(),
        servicePanelClass != null ? servicePanelClass :
          (servicePanelClass = loadClass(strings[2]))).dispatch().getHandlers(), true);
    servicePanel.applyBorder();
    addAction = new ServiceSetupAction(context, this);
    deleteAction = new DelegatingAction2(context, this);
    // The tab title is the editor's toString, which is also this item's own text.
    tabbedPane.addTab(servicePanel.toString(), servicePanel);
    add(createButtonsPanel(), strings[3]);
    servicePanel.setDescriptor(serviceDescriptor);
    // The binding is keyed by contextClass, and destroy unbinds with the same key, so both must
    // resolve the same class.
    context.bind(contextClass != null ? contextClass : (contextClass = loadClass(strings[0])), this);
    if (openCount != 0) {
      Event.toggle = !Event.toggle;
    }
  }

  public ServiceDescriptor getServiceDescriptor() {
    return serviceDescriptor;
  }

  /**
   * Unlike commit, this hands out the editor's current state without storing it, and gives null
   * whenever the editor reports invalid input.
   */
  public ServiceDescriptor getValidDescriptor() {
    return servicePanel.isCorrect() ? servicePanel.getDescriptor() : null;
  }
  
  public void commit() {
    serviceDescriptor = servicePanel.getDescriptor();
  }
  
  public void reload() {
    servicePanel.setDescriptor(serviceDescriptor);
  }

  /**
   * A request is refused only when this item holds a descriptor, the request comes from another
   * component, and it asks for an equal service, so two items cannot claim the same service while
   * the requester itself is never refused.
   */
  public void handle(ServicePermissionRequest servicePermissionRequest) {
    if ((serviceDescriptor != null) &&
        (this != servicePermissionRequest.getComponent()) &&
        serviceDescriptor.equals(servicePermissionRequest.getService())) {
      servicePermissionRequest.setDenied(new PermissionException(""));
    }
  }

  public void showMenu(Component component, int x, int y) {
    int openCount = menuOpenCount;
    // A fresh popup is built on each call, so it always reflects the current actions.
    JPopupMenu menu = new JPopupMenu();
    JMenuItem menuItem = new JMenuItem(addAction);
    menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
    menu.add(menuItem);
  
    menuItem = new JMenuItem(deleteAction);
    menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
    menu.add(menuItem);
    menu.show(component, x, y);
    if (Event.toggle) {
      openCount++;
      menuOpenCount = openCount;
    }
  }

  public String getText() {
    return toString();
  }

  public Icon getIcon() {
    return icon;
  }

  public String toString() {
    return servicePanel.toString();
  }

  public void destroy() {
    context.unbind(contextClass != null ?
      contextClass : (contextClass = loadClass(strings[0])), this);
    super.destroy();
  }

  /**
   * The buttons wrap the same Action objects as the popup items, so enabling or disabling an
   * action changes the button and the menu entry together.
   */
  private JPanel createButtonsPanel() {
    JPanel panel = UITools.createButtonsPanel(
      new JButton[] {new JButton(addAction), new JButton(deleteAction)}, 2);
    // Leaves a 12-pixel gap between the editor and the buttons.
    panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
    return panel;
  }
  
  /**
   * The two classes are passed in one array; only the first descriptor returned is kept, and an
   * empty result gives null.
   */
  private ServiceDescriptor findServiceDescriptor(DomainDescriptor domainDescriptor) {
    ServiceDescriptor[] serviceDescriptors = domainDescriptor.findServiceDescriptors(new Class[] {
        serviceClass != null ? serviceClass :
          (serviceClass = loadClass(strings[4])),
        monitorClass != null ? monitorClass :
          (monitorClass = loadClass(strings[5]))});
    return serviceDescriptors.length > 0 ? serviceDescriptors[0] : null;
  }

  /**
   * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError with the cause
   * kept, so this call can sit inside field initializers and conditional expressions.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
    }
  }

  private static final String tooltipKey;
  private static final String iconPath;
  private static final String titleKey;

  /**
   * Loaded once, through the class loader of imageClass, from the resource at iconPath.
   */
  private static final Icon icon;

  private static final String[] strings;

  static Class imageClass;
  static Class servicePanelClass;
  static Class contextClass;
  static Class serviceClass;
  static Class monitorClass;
  public static int menuOpenCount;

  static {
    tooltipKey = decode(toXorChars(""));
    iconPath = decode(toXorChars(""));
    titleKey = decode(toXorChars(""));
    (strings = new String[6])[0] = decode(toXorChars(""));
    strings[1] = decode(toXorChars(""));
    strings[2] = decode(toXorChars(""));
    strings[3] = decode(toXorChars(""));
    strings[4] = decode(toXorChars(""));
    strings[5] = decode(toXorChars(""));
    icon = new ImageIcon((imageClass != null ? imageClass : (imageClass = loadClass(decode(toXorChars(""))))).getClassLoader().getResource(iconPath), "");
  }
    
  /**
   * Only a one-character string has its character XORed with 0x51 here, so that character passes
   * through two XORs once decode runs; longer strings go through unchanged.
   */
  private static char[] toXorChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ 0x51);
    }
    return chars;
  }
    
  // Reverses the per-character XOR applied to the string constants.
  private static String decode(char[] chars) {
    // Each position is XORed in place with one of five keys picked by index modulo 5, so index 7
    // uses the case-2 key 32, and interning makes equal results share one instance.
    int i = 0;
    int i1 = chars.length;
    while (i1 > i) {
      int i2;
      switch (i % 5) {
      case 0:
        i2 = 83;
        break;
      case 1:
        i2 = 99;
        break;
      case 2:
        i2 = 32;
        break;
      case 3:
        i2 = 95;
        break;
      default:
        i2 = 81;
        break;
      }
      chars[i] = (char)(chars[i] ^ i2);
      ++i;
      i1 = chars.length;
    }
    return new String(chars).intern();
  }
}
