/*
 * Carries key material back from whichever handler answers: a certificate map, public key map, key
 * pair map and algorithm source. handle runs every bound handler through accept. A handler answers
 * by calling setKeys, which stores all four values and marks the event handled. assertHandled then
 * requires that some handler did so.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.AlgorithmsSource;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class ServiceEvent
  extends Event
{
  private CertificateMap certificateMap;
  private PublicKeyMap publicKeyMap;
  private KeyPairMap keyPairMap;
  private AlgorithmsSource algorithmsSource;
  
  public ServiceEvent(EventContext eventContext)
  {
    super(eventContext);
  }
  
  public CertificateMap getCertificateMap()
  {
    return this.certificateMap;
  }
  
  public PublicKeyMap getPublicKeyMap()
  {
    return this.publicKeyMap;
  }
  
  public KeyPairMap getKeyPairMap()
  {
    return this.keyPairMap;
  }
  
  public AlgorithmsSource getAlgorithmsSource()
  {
    return this.algorithmsSource;
  }
  
  /**
   * Values are assigned as they are checked, so a null later argument fails after earlier fields
   * were already replaced, and setHandled is never reached.
   */
  public void setKeys(CertificateMap certificates, PublicKeyMap publicKeys, KeyPairMap keyPairs, AlgorithmsSource algorithms)
  {
    Assert.notNull(certificates);
    this.certificateMap = certificates;
    Assert.notNull(publicKeys);
    this.publicKeyMap = publicKeys;
    Assert.notNull(keyPairs);
    this.keyPairMap = keyPairs;
    Assert.notNull(algorithms);
    this.algorithmsSource = algorithms;
    
    // This is what lets assertHandled in handle pass.
    setHandled();
  }
  
  public ServiceEvent handle()
  {
    // Until some handler calls setKeys, all four getters return null.
    iterateHandlers();
    assertHandled();
    return this;
  }
  
  /**
   * Each bound handler is cast to ServiceEventHandler, so a handler of any other type causes a
   * ClassCastException here.
   */
  protected void accept(EventHandler handler)
  {
    ((ServiceEventHandler)handler).onServiceEvent(this);
  }
}
