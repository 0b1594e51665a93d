/*
 * Handles a KexInitPacket received through handleNone by running the key exchange on the
 * connection it was built with.
 */
package com.elrorio.inet;

public class SafeEventHandler extends SessionEventHandler8 {

  private final AbstractSecureConnection handler;

  protected SafeEventHandler(AbstractSecureConnection handler) {
    super(handler);
    this.handler = handler;
  }

  /**
   * Unchecked exceptions pass through unchanged and checked ones are wrapped in
   * IllegalStateException; true is returned once exchangeKeys completes.
   */
  public boolean handleNone(KexInitPacket p) {
    try {
      handler.exchangeKeys(p);
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    return true;
  }
}
