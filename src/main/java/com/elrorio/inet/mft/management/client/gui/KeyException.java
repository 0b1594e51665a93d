/*
 * Binds itself in the event context for two event classes loaded by name and supplies
 * DBStoreServicePanel instances for database-store services. onResult attaches an editing panel to
 * a ServiceEvent whose descriptor is a DBStoreServiceDescriptor. onServiceContext adds a fresh
 * panel as a handler when the event's target class equals a third class loaded by name. Other
 * descriptors and classes are ignored.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class KeyException
  implements ResultEventHandler,
                   ServiceEventHandler4
{

  private final EventContext context;

  private static final String[] STRINGS =
  {
    decode(mask("")),
    decode(mask("")),
    decode(mask("")),
  };

  public KeyException(EventContext context)
  {
    Assert.notNull(context);

    this.context = context;
    // Binding happens in the constructor, so a class name that can't be loaded surfaces as a
    // NoClassDefFoundError when the object is created.
    this.context.bind(classForName(STRINGS[1]), this);
    this.context.bind(classForName(STRINGS[0]), this);
  }

  public void onResult(ServiceEvent event)
  {
    ServiceDescriptor descriptor = event.getDescriptor();
    if (descriptor instanceof DBStoreServiceDescriptor)
    {
      event.setPanel(new DBStoreServicePanel(context, (DBStoreServiceDescriptor) descriptor));
    }
  }

  public void onServiceContext(ClassEvent event)
  {
    Class type = event.getTargetClass();
    // The class is looked up on every call. Class.forName returns the same Class object for a
    // loaded name, so equals here amounts to an identity check.
    if (classForName(STRINGS[2]).equals(type))
    {
      event.addHandler(new DBStoreServicePanel(context));
    }
  }

  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  // Masked string constants are decoded in two steps: mask, then decode.
  private static char[] mask(String text)
  {
    char[] chars = text.toCharArray();
    if (chars.length == 1)
    {
      // Same two-step scheme as the decode below. Only one-character input is pre-XORed here, with
      // 5.
      chars[0] ^= 5;
    }
    return chars;
  }

  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 111;
          break;
        case 1:
          key = 106;
          break;
        case 2:
          key = 33;
          break;
        case 3:
          key = 103;
          break;
        default:
          key = 5;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
