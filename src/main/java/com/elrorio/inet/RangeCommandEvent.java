/*
 * A command event whose name is the text it was built with, so getText and getName return the same
 * string. It reports no parameters, and accept passes it to a RangeEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class RangeCommandEvent extends Command {
  private final String text;
  
  public RangeCommandEvent(Session channel, String text) {
    super(channel);
    Assert.notNull(text);
    this.text = text;
  }
  
  public String getText() {
    return text;
  }
  
  public String getName() {
    return text;
  }
  
  public String getParametersString() {
    return "";
  }
  
  protected void accept(EventHandler handler) {
    ((RangeEventHandler)handler).handleRange(this);
  }
}
