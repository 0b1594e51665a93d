/*
 * Adapts a WebDavConfiguration and a WebDavServiceDescriptor to the WebDavService import and
 * export interfaces. The HTTP and HTTPS flags read and write through the descriptor. Applet,
 * redirection, login info, account link, language and icon values are read from the configuration
 * only, and their setters do nothing. An instance from empty() has no configuration, so only the
 * descriptor-backed accessors work on it; the configuration-backed getters throw
 * NullPointerException.
 */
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
  /**
   * Computed once at class initialisation and used as the only key in getIcons.
   */
  private static final String iconKey = decrypt(prepareChars(""));
  
  /**
   * Both arguments must be non-null. Only this factory produces an adapter whose configuration
   * getters are usable.
   */
  public static WebDavConfigurationAdapter of(WebDavConfiguration webDavConfiguration, WebDavServiceDescriptor serviceDescriptor)
  {
    Assert.notNull(webDavConfiguration);
    Assert.notNull(serviceDescriptor);
    return new WebDavConfigurationAdapter(webDavConfiguration, serviceDescriptor);
  }
  
  public static WebDavConfigurationAdapter empty()
  {
    // Starts with a new default descriptor and a null configuration.
    return new WebDavConfigurationAdapter(null, new WebDavServiceDescriptor());
  }
  
  private WebDavConfigurationAdapter(WebDavConfiguration webDavConfiguration, WebDavServiceDescriptor serviceDescriptor)
  {
    this.configuration = webDavConfiguration;
    this.descriptor = serviceDescriptor;
  }
  
  public WebDavServiceDescriptor getDescriptor()
  {
    return this.descriptor;
  }
  
  public boolean getHttpAllowed()
  {
    return this.descriptor.getHttpAllowed();
  }
  
  public void setHttpAllowed(boolean allowed)
  {
    this.descriptor.setHttpAllowed(allowed);
  }
  
  public boolean getHttpsAllowed()
  {
    return this.descriptor.getHttpsAllowed();
  }
  
  public void setHttpsAllowed(boolean allowed)
  {
    this.descriptor.setHttpsAllowed(allowed);
  }
  
  public boolean getAppletAllowed()
  {
    return this.configuration.getAppletAllowed();
  }
  
  /**
   * The configuration cannot be written through this adapter, so the value is discarded. The same
   * holds for the other configuration setters.
   */
  public void setAppletAllowed(boolean allowed) {}
  
  public String getRedirectionUrl()
  {
    return this.configuration.getRedirectionUrl();
  }
  
  public void setRedirectionUrl(String url) {}
  
  public boolean getShowLoginInfo()
  {
    return this.configuration.getShowLoginInfo();
  }
  
  public void setShowLoginInfo(boolean show) {}
  
  public boolean getShowAccountLink()
  {
    return this.configuration.getShowAccountLink();
  }
  
  public void setShowAccountLink(boolean show) {}
  
  public Map getLanguages()
  {
    // Read once before the loop. A non-zero value limits the map to languages[0].
    int breakFlag = ServerHandlerBase.breakFlag;
    HashMap languageMap = new HashMap();
    TaggedProperties[] languages = this.configuration.getLanguages();
    int i = 0;
    while (i < languages.length) {
      TaggedProperties language = languages[i];
      // Keyed by tag, so a later language with a duplicate tag replaces the earlier one. For
      // example, three languages with tags a, b, a yield two entries, with a mapped to the third.
      languageMap.put(language.getTag(), language);
      i++;
      if (breakFlag != 0) {
        break;
      }
    }
    return languageMap;
  }
  
  public Map getIcons()
  {
    HashMap icons = new HashMap();
    // Always exactly one entry, holding whatever getLogoBytes returns under iconKey.
    icons.put(iconKey, this.configuration.getLogoBytes());
    return icons;
  }
  
  /**
   * Alters only a one-char input, XORed with 70. Together with decrypt's XOR of 77 at index 0, the
   * net XOR is 11.
   */
  private static char[] prepareChars(String text) {
      char[] arr = text.toCharArray();

      if(arr.length == 1){
          int[] byteval = { 70 };
          byte b = 0;
          arr[b] ^= byteval[b];
      }

      return arr;
  }

  /**
   * XORs in place with keys cycling by index mod 5 (77, 104, 111, 62, 70). For example, index 6
   * gives 6 % 5 = 1, so that char is XORed with 104.
   */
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
