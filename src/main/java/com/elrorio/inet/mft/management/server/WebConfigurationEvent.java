/*
 * Carries a web configuration, its tagged properties and a byte payload to the handlers bound in
 * an event context. The constructor rejects a null for any of the three, and fire delivers the
 * event to each handler in turn.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class WebConfigurationEvent extends Event
{
  private final WebConfiguration webConfiguration;
  /**
   * The array references are kept as given and handed back by the getters, so every handler sees
   * the same arrays.
   */
  private final TaggedProperties[] tagged;
  private final byte[] data;

  public WebConfigurationEvent(EventContext eventContext, WebConfiguration webConfiguration, TaggedProperties[] tagged, byte[] data)
  {
    super(eventContext);
    Assert.notNull(webConfiguration);
    this.webConfiguration = webConfiguration;
    Assert.notNull(tagged);
    this.tagged = tagged;
    Assert.notNull(data);
    this.data = data;
  }

  public WebConfiguration getWebConfiguration()
  {
    return webConfiguration;
  }

  public TaggedProperties[] getTaggedProperties()
  {
    return tagged;
  }

  public byte[] getData()
  {
    return data;
  }

  public void fire()
  {
    iterateHandlers();
  }

  /**
   * Casts every handler to ManagerEventHandler, so a handler of any other type reached by this
   * event raises ClassCastException.
   */
  protected void accept(EventHandler hdlr)
  {
    ((ManagerEventHandler)hdlr).handle(this);
  }
}
