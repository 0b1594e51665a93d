/*
 * Carries a key, an IV and a ChannelBuffer of parameters for a session. Each value is checked with
 * Assert.notNull and stored as given, and the event is handed to a DataEventHandler2 through
 * accept.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class KeyExchangeEvent extends ContextEvent2 {

  private final byte[] key;
  private final byte[] iv;
  private final ChannelBuffer parameters;

  public KeyExchangeEvent(Session session, byte[] pKey, byte[] pIV, ChannelBuffer pParameters) {
    super(session);
    Assert.notNull(pKey);
    key = pKey;
    Assert.notNull(pIV);
    iv = pIV;
    Assert.notNull(pParameters);
    parameters = pParameters;
  }

  public byte[] getKey() {
    return key;
  }

  public byte[] getIv() {
    return iv;
  }

  public ChannelBuffer getParameters() {
    return parameters;
  }

  /**
   * The handler must implement DataEventHandler2, whose onData receives this event. Any other
   * handler type makes the cast fail.
   */
  protected void accept(EventHandler h) {
    ((DataEventHandler2)h).onData(this);
  }

}
