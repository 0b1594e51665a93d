/*
 * Builds a four-step setup wizard: a domain step followed by three ServicePanel steps. Each
 * service step is filled with the handlers returned by dispatching a ClassEvent for a service
 * class. Once the wizard ends, getDomain and the three service getters read the descriptors back
 * from those panels. The title is a localized format filled with the current step number and the
 * total. Service classes are resolved by name on first use and cached in static fields shared by
 * all instances.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.AbstractWizard;

public final class ServiceSetupWizard extends AbstractWizard {

  private static final String titleFormat = decodeString(toCharArrayXor(""));
  private static final String step1Title = decodeString(toCharArrayXor(""));
  private static final String step1Message;
  private static final String step1Label;
  private static final String step2Title = decodeString(toCharArrayXor(""));
  private static final String step2Message;
  private static final String step2Label;
  private static final String step3Title = decodeString(toCharArrayXor(""));
  private static final String step3Message;
  private static final String step3Label;

  /**
   * This field initializer runs after the superclass constructor, so the inherited context is
   * already set when the panel is created.
   */
  private final DomainPanel domainStep = new DomainPanel(context);
  private final ServicePanel firstServiceStep;
  private final ServicePanel secondServiceStep;
  private final ServicePanel thirdServiceStep;

  /**
   * These class caches stay null until first needed; later wizards reuse the loaded classes.
   */
  static Class firstServiceClass;
  static Class secondServiceClass;
  static Class thirdServiceClass;
  private static final String[] stepClassNames;

  static {
    step1Message = decodeString(toCharArrayXor(""));
    step1Label = decodeString(toCharArrayXor(""));
    step2Message = decodeString(toCharArrayXor(""));
    step2Label = decodeString(toCharArrayXor(""));
    step3Message = decodeString(toCharArrayXor(""));
    step3Label = decodeString(toCharArrayXor(""));
    stepClassNames = new String[] {decodeString(toCharArrayXor("")),
                                   decodeString(toCharArrayXor("")),
                                   decodeString(toCharArrayXor(""))};
  }

  public ServiceSetupWizard(EventContext context) {
    // The empty title is replaced at the end of the constructor, since getTitle needs the final
    // step count.
    super(null, "", context);
    int t = ShowStatisticsAction.counter2;
    addStep(domainStep);
    // Each service step gets a localized title, message and label, plus the handlers collected
    // when its class's ClassEvent is dispatched. The class is loaded from stepClassNames only if
    // its static cache is still null.
    firstServiceStep = new ServicePanel(context, new StringResource(context, step1Title).toString(),
        new StringResource(context, step1Message).toString(),
        new StringResource(context, step1Label).toString(),
        new ClassEvent(context, "", firstServiceClass == null ? (firstServiceClass = loadClass(stepClassNames[0])) : firstServiceClass).dispatch().getHandlers(), true);
    addStep(firstServiceStep);
    // This step uses the third class name, and the next step uses the second.
    secondServiceStep = new ServicePanel(context, new StringResource(context, step2Title).toString(),
        new StringResource(context, step2Message).toString(),
        new StringResource(context, step2Label).toString(),
        new ClassEvent(context, "", secondServiceClass == null ? (secondServiceClass = loadClass(stepClassNames[2])) : secondServiceClass).dispatch().getHandlers(), true);
    addStep(secondServiceStep);
    thirdServiceStep = new ServicePanel(context, new StringResource(context, step3Title).toString(),
        new StringResource(context, step3Message).toString(),
        new StringResource(context, step3Label).toString(),
        new ClassEvent(context, "", thirdServiceClass == null ? (thirdServiceClass = loadClass(stepClassNames[1])) : thirdServiceClass).dispatch().getHandlers(), true);
    addStep(thirdServiceStep);
    // With currentItem 0 and four steps, the title format receives 1 and 4.
    setTitle(getTitle());
    if (Event.eventToggle) {
      t++;
      ShowStatisticsAction.counter2 = t;
    }
  }

  public String getTitle() {
    // currentItem is zero-based, so 1 is added for display.
    Object[] args = {new Integer(currentItem + 1), new Integer(steps.size())};
    return new StringResource(context, titleFormat).toString(args);
  }

  public DomainDescriptor getDomain() {
    return domainStep.getDescriptor();
  }

  public ServiceDescriptor getFirstService() {
    return firstServiceStep.getDescriptor();
  }

  public ServiceDescriptor getSecondService() {
    return secondServiceStep.getDescriptor();
  }

  public ServiceDescriptor getThirdService() {
    return thirdServiceStep.getDescriptor();
  }

  /**
   * A missing class becomes a NoClassDefFoundError whose cause is the original
   * ClassNotFoundException. The unchecked error can escape the constructor without a throws
   * clause.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
    }
  }

  private static char[] toCharArrayXor(String s) {
    char[] arr = s.toCharArray();
    // Only a one-character input gets this XOR before decode applies its five-character key.
    if (arr.length == 1) {
      arr[0] = (char)(arr[0] ^ 60);
    }
    return arr;
  }

  // XOR-decodes an obfuscated resource key with a repeating five-character key
  private static String decodeString(char[] arr) {
    int len, i;
    char[] buf = arr;
    for (i = 0, len = buf.length; i < len; i++) {
      buf[i] = (char)(buf[i] ^ (char)("8\"lD<".charAt(i % 5)));
    }
    return new String(buf).intern();
  }
}
