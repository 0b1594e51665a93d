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
  
  public ServiceEvent(EventContext paramEventContext)
  {
    super(paramEventContext);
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
  
  public void setKeys(CertificateMap paramCertificateMap, PublicKeyMap paramPublicKeyMap, KeyPairMap paramKeyPairMap, AlgorithmsSource paramAlgorithmsSource)
  {
    Assert.notNull(paramCertificateMap);
    this.certificateMap = paramCertificateMap;
    Assert.notNull(paramPublicKeyMap);
    this.publicKeyMap = paramPublicKeyMap;
    Assert.notNull(paramKeyPairMap);
    this.keyPairMap = paramKeyPairMap;
    Assert.notNull(paramAlgorithmsSource);
    this.algorithmsSource = paramAlgorithmsSource;
    
    setHandled();
  }
  
  public ServiceEvent handle()
  {
    iterateHandlers();
    assertHandled();
    return this;
  }
  
  protected void accept(EventHandler paramEventHandler)
  {
    ((ServiceEventHandler)paramEventHandler).onServiceEvent(this);
  }
}
