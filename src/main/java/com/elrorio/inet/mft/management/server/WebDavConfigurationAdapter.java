package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.WebDavConfiguration;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.transport.web.storage.WebDavService;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;

import java.util.HashMap;
import java.util.Map;

final class WebDavConfigurationAdapter
  implements WebDavService.Importer, WebDavService.Exporter
{
  private final WebDavConfiguration configuration;
  private final WebDavServiceDescriptor descriptor;
  private static final String iconKey = decrypt(prepareChars(""));
  
  public static WebDavConfigurationAdapter of(WebDavConfiguration paramWebDavConfiguration, WebDavServiceDescriptor paramWebDavServiceDescriptor)
  {
    Assert.notNull(paramWebDavConfiguration);
    Assert.notNull(paramWebDavServiceDescriptor);
    return new WebDavConfigurationAdapter(paramWebDavConfiguration, paramWebDavServiceDescriptor);
  }
  
  public static WebDavConfigurationAdapter empty()
  {
    return new WebDavConfigurationAdapter(null, new WebDavServiceDescriptor());
  }
  
  private WebDavConfigurationAdapter(WebDavConfiguration paramWebDavConfiguration, WebDavServiceDescriptor paramWebDavServiceDescriptor)
  {
    this.configuration = paramWebDavConfiguration;
    this.descriptor = paramWebDavServiceDescriptor;
  }
  
  public WebDavServiceDescriptor getDescriptor()
  {
    return this.descriptor;
  }
  
  public boolean getHttpAllowed()
  {
    return this.descriptor.getHttpAllowed();
  }
  
  public void setHttpAllowed(boolean paramBoolean)
  {
    this.descriptor.setHttpAllowed(paramBoolean);
  }
  
  public boolean getHttpsAllowed()
  {
    return this.descriptor.getHttpsAllowed();
  }
  
  public void setHttpsAllowed(boolean paramBoolean)
  {
    this.descriptor.setHttpsAllowed(paramBoolean);
  }
  
  public boolean getAppletAllowed()
  {
    return this.configuration.getAppletAllowed();
  }
  
  public void setAppletAllowed(boolean paramBoolean) {}
  
  public String getRedirectionUrl()
  {
    return this.configuration.getRedirectionUrl();
  }
  
  public void setRedirectionUrl(String paramString) {}
  
  public boolean getShowLoginInfo()
  {
    return this.configuration.getShowLoginInfo();
  }
  
  public void setShowLoginInfo(boolean paramBoolean) {}
  
  public boolean getShowAccountLink()
  {
    return this.configuration.getShowAccountLink();
  }
  
  public void setShowAccountLink(boolean paramBoolean) {}
  
  public Map getLanguages()
  {
    int breakFlag = ServerHandlerBase.breakFlag;
    HashMap localHashMap = new HashMap();
    TaggedProperties[] languages = this.configuration.getLanguages();
    int i = 0;
    while (i < languages.length) {
      TaggedProperties localTaggedProperties = languages[i];
      localHashMap.put(localTaggedProperties.getTag(), localTaggedProperties);
      i++;
      if (breakFlag != 0) {
        break;
      }
    }
    return localHashMap;
  }
  
  public Map getIcons()
  {
    HashMap localHashMap = new HashMap();
    localHashMap.put(iconKey, this.configuration.getLogoBytes());
    return localHashMap;
  }
  
  private static char[] prepareChars(String text) {
      char[] arr = text.toCharArray();

      if(arr.length == 1){
          int[] byteval = { 70 };
          byte b = 0;
          arr[b] ^= byteval[b];
      }

      return arr;
  }

  private static String decrypt(char[] chars) {
      int len = chars.length;

      for(int i = 0; i < len; ++i) {
          int num = i % 5;
          switch(num) {
              case 0:
                  chars[i] = (char)(chars[i] ^ 77);
                  break;
              case 1:
                  chars[i] = (char)(chars[i] ^ 104);
                  break;
              case 2:
                  chars[i] = (char)(chars[i] ^  111);
                  break;
              case 3:
                  chars[i] = (char)(chars[i] ^ 62);
                  break;
              default:chars[i] = (char)(chars[i] ^ 70);
                  break;
          }
      }
      return new String(chars).intern();
  }

}
