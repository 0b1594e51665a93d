/*
 * Pairs a Transformer, which must not be null, with an enabled flag. Both are fixed at
 * construction and exposed read-only through the ConfigurationEntry accessors.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;

final class ConfigurationHolder
  implements ConfigurationEntry
{
  private final com.elrorio.inet.Transformer transformer;
  private final boolean enabled;
  
  public ConfigurationHolder(com.elrorio.inet.Transformer configuration, boolean isEnabled)
  {
    // Checking here means getConfiguration can never hand back null.
    Assert.notNull(configuration);
    this.transformer = configuration;
    this.enabled = isEnabled;
  }
  
  public com.elrorio.inet.Transformer getConfiguration()
  {
    return this.transformer;
  }
  
  public boolean getEnabled()
  {
    return this.enabled;
  }
}
