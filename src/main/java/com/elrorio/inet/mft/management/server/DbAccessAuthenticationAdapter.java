/*
 * Wraps a DBAccessAuthenticationServiceDescriptor so that it can act both as a URL authentication
 * source and as an account template source. The URL and the account template are read and written
 * straight through to the descriptor. Instances come from of, which rejects a null descriptor, or
 * from createDefault, which wraps a freshly built descriptor.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.util.StringTools;

final class DbAccessAuthenticationAdapter implements com.elrorio.inet.mft.authentication.UrlAuthenticationSource, com.elrorio.inet.mft.authentication.AccountTemplateSource
{

  private final DBAccessAuthenticationServiceDescriptor descriptor;

  public static DbAccessAuthenticationAdapter of(DBAccessAuthenticationServiceDescriptor descriptor)
  {
    com.elrorio.util.Assert.notNull(descriptor);
    return new DbAccessAuthenticationAdapter(descriptor);
  }

  public static DbAccessAuthenticationAdapter createDefault()
  {
    return new DbAccessAuthenticationAdapter(new DBAccessAuthenticationServiceDescriptor());
  }

  private DbAccessAuthenticationAdapter(DBAccessAuthenticationServiceDescriptor ad)
  {
    descriptor = ad;
  }

  public DBAccessAuthenticationServiceDescriptor getDescriptor()
  {
    return descriptor;
  }

  public String getUrl()
  {
    return descriptor.getUrl();
  }

  public void setUrl(java.lang.String url)
  {
    descriptor.setUrl(url);
  }

  /**
   * Builds a new FilteringAccountSource from the stored template string on every call when
   * StringTools.isValidString accepts that string, and returns null otherwise.
   */
  public com.elrorio.inet.mft.common.Account2 getAccountTemplate()
  {
    return StringTools.isValidString(descriptor.getAccountTemplate()) ? new com.elrorio.inet.mft.common.FilteringAccountSource(descriptor.getAccountTemplate()) : null;
  }

  /**
   * Only a FilteringAccountSource is stored, by its root; any other template, including null,
   * clears the descriptor's template.
   */
  public void setAccountTemplate(com.elrorio.inet.mft.common.Account2 tmpl)
  {
    if((tmpl instanceof com.elrorio.inet.mft.common.FilteringAccountSource))
    {
      descriptor.setAccountTemplate(((com.elrorio.inet.mft.common.FilteringAccountSource)tmpl).getRoot());
      if(ServerHandlerBase.flowFlag == 0)
        return;
    }
    descriptor.setAccountTemplate(null);
  }

}
