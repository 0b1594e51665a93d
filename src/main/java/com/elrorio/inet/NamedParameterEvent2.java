/*
 * Carries a name and a parameter string for a session as a command event, delivered to handlers
 * through handleNamedParameter. Both values must be non-null, and getParametersString puts a fixed
 * prefix before the parameters.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedParameterEvent2
  extends Command
{
  private final String name;
  private final String parameters;
  private static final String PARAMETERS_PREFIX = decodeString(decodeChars(""));

  public NamedParameterEvent2(Session session, String name, String parameters)
  {
    super(session);
    Assert.notNull(name);
    this.name = name;
    Assert.notNull(parameters);
    this.parameters = parameters;
  }

  public String getParameters()
  {
    return parameters;
  }

  public String getName()
  {
    return name;
  }

  public String getParametersString()
  {
    return PARAMETERS_PREFIX + parameters;
  }

  /**
   * Casts without a check, so a handler that is not a ResponseHandler2 causes a
   * ClassCastException.
   */
  protected void accept(EventHandler h)
  {
    ((ResponseHandler2)h).handleNamedParameter(this);
  }

  private static char[] decodeChars(String encoded) {
    char[] chars = encoded.toCharArray();
    if (chars.length == 1) chars[0] ^= 126;
    return chars;
  }

  /**
   * XORs each character with one of five values picked by its index modulo 5, in place, and
   * interns the result.
   */
  private static String decodeString(char[] data) {
    for (int i = 0, l = data.length; i < l; i++) {
      char c = data[i];
      switch (i % 5) {
        case 0:
          c ^= 60;
          break;
        case 1:
          c ^= 81;
          break;
        case 2:
          c ^= 19;
          break;
        case 3:
          c ^= 25;
          break;
        default:
          c ^= 126;
          break;
      }
      data[i] = c;
    }
    return new String(data).intern();
  }
}
