/*
 * Event that asks handlers to sign a payload with a private key. process runs the handlers and
 * then asserts that one of them handled it. An event counts as handled once setSignature stores a
 * non-null signature and marks it. Handlers are reached through StatusEventHandler2.onStatus.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PrivateKey;

public class SignCommand extends ContextEvent {
  private final PrivateKey privateKey;
  private final byte[] payload;
  /**
   * Stays null until a handler calls setSignature.
   */
  private byte[] signature;

  public SignCommand(final Session context, final PrivateKey privateKey,
      final byte[] payload) {
    super(context);
    Assert.notNull(privateKey);
    this.privateKey = privateKey;
    Assert.notNull(payload);
    this.payload = payload;
  }

  public PrivateKey getPrivateKey() {
    return privateKey;
  }

  public byte[] getPayload() {
    return payload;
  }

  public byte[] getSignature() {
    return signature;
  }

  /**
   * Rejects null before marking the event handled, so a handled event always has a signature.
   */
  public void setSignature(final byte[] signature) {
    Assert.notNull(signature);
    this.signature = signature;
    setHandled();
  }

  /**
   * The order matters: the handlers run first, then assertHandled checks the flag that
   * setSignature sets. It returns this, so a call to getSignature can follow directly.
   */
  public SignCommand process() throws HandleException {
    iterateHandlers();
    assertHandled();
    return this;
  }

  protected void accept(final EventHandler eventHandler) {
    ((StatusEventHandler2) eventHandler).onStatus(this);
  }
}
