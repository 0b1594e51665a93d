/*
 * Presents an SFTP service descriptor as a ServiceInfo, using the host as display name, the port
 * as group name and a label followed by the authentication type as description. Key checks compare
 * against the descriptor's key alias, and binding checks delegate to InetTools.sameBinding with
 * the descriptor's host and port.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

class SftpServiceEntry implements ServiceInfo
{

/**
 * Resource strings: the description prefix at index 0 and the service name at index 1.
 */
private static final String[] labels = { decodeString( decodeChars( "" ) ),    
    										          decodeString( decodeChars( "" ) ),     	
	  };

  /**
   * Required non-null; each getter reads it on every call.
   */
  private final SftpServiceDescriptor descriptor;
  
  public SftpServiceEntry( SftpServiceDescriptor descriptor )
  {
    Assert.notNull( descriptor );
    this.descriptor = descriptor;
  }
  
  public String getName()
  {
    return labels[ 1 ];
  }
  
  public String getDisplayName()
  {
    return descriptor.getHost();
  }
  
  /**
   * The port rendered as decimal text, so port 22 gives the group name "22".
   */
  public String getGroupName()
  {
    return Integer.toString( descriptor.getPort() );
  }
  
  public String getDescription()
  {
    return new StringBuffer()
        .append( labels[ 0 ] )
        .append( descriptor.getAuthenticationType() )
        .toString();
  }
  
  public ServiceDescriptor getServiceDescriptor()
  {
    return descriptor;
  }
  
  /**
   * Exact, case-sensitive comparison with the key alias; a null key throws NullPointerException.
   */
  public boolean isAllowed( String key )
  {
    return key.equals( descriptor.getKeyAlias() );
  }
  
  public boolean isAllowedOnPort( String host, int port )
  {
    return InetTools.sameBinding( host, port, descriptor.getHost(), descriptor.getPort() );
  }
  

/**
 * Returns the characters of str, XORing the single character with 0x70 when str has length one;
 * other lengths pass unchanged.
 */
private static char[] decodeChars( String str )
{
    char[] chars = str.toCharArray();

    if ( chars.length == 1 )
        chars[ 0 ] = ( char ) ( chars[ 0 ] ^ 0x70 );

    return chars;
}


/**
 * XORs each character in place with a key picked by i % 5 and returns the interned string.
 */
private static String decodeString( char[] chars )
{
    for ( int i = 0, n = chars.length; i < n; ++i )
    {
        switch ( i % 5 )
        {
             case 0 :
                chars[ i ] = ( char ) ( chars[ i ] ^ 0x11 );
                break;
             case 1 :
                chars[ i ] = ( char ) ( chars[ i ] ^ 0x17 );
                break;
             case 2 :
                chars[ i ] = ( char ) ( chars[ i ] ^ 0x73 );
                break;
             case 3 :
                chars[ i ] = ( char ) ( chars[ i ] ^ 0x7e );
                break;
             default :
                chars[ i ] = ( char ) ( chars[ i ] ^ 0x70 );
                break;
        }
    }

    return new String( chars ).intern();
    }
}
