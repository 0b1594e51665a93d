/*
 * Builds a remote virtual file for a remote descriptor. It fetches the domain's resource pool,
 * looks up the remote resource by the descriptor's name and, when that resource uses credentials,
 * applies the per-user username and password. Both lookups are request objects fired against the
 * domain config. Any failure, including an unknown resource name, is rethrown as
 * VirtualFileException.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.resources.FindResourceRequest;
import com.elrorio.inet.mft.resources.GetResourcePoolRequest;
import com.elrorio.inet.mft.resources.RemoteFile;
import com.elrorio.inet.mft.resources.RemoteResourceDescriptor;
import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualFileException;
import com.elrorio.inet.vfs.VirtualFileFactory;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourcePool;

public class RemoteFileResolver implements VirtualFileFactory {

  /**
   * Message fragments placed on either side of the resource name when the lookup finds nothing:
   * index 1 before, index 0 after.
   */
  private static final String[] strings;

  static {
    String[] strArray = new String[2];
    strArray[0] = decrypt(prepareKey(""));
    strArray[1] = decrypt(prepareKey(""));
    strings = strArray;
  }

  private final Domain config;

  /**
   * Stored as given with no null check; used only for resources that report getUsingCredentials.
   */
  private final String username;

  private final String password;

  public RemoteFileResolver(Domain aConfig, String aUsername, String aPassword) {
    Assert.notNull(aConfig);
    config = aConfig;
    username = aUsername;
    password = aPassword;
  }

  /**
   * Only remote descriptors qualify; create casts without checking, so callers test this first.
   */
  public boolean isSupported(VirtualFileDescriptor aFileDescriptor) {
    return (aFileDescriptor instanceof VirtualRemoteFileDescriptor);
  }

  public VirtualFile create(VirtualFileDescriptor aFileDescriptor) throws VirtualFileException {
    try {
      VirtualRemoteFileDescriptor descriptor = (VirtualRemoteFileDescriptor)aFileDescriptor;
      GetResourcePoolRequest poolReq = new GetResourcePoolRequest(config);
      // The pool is fetched before the name lookup, so a pool failure aborts creation even for a
      // name that exists.
      GetResourcePoolRequest poolResult = poolReq.fire();
      ResourcePool pool = poolResult.getPool();
      FindResourceRequest findReq =
          new FindResourceRequest(config, descriptor.getName());
      FindResourceRequest findResult = findReq.fire();
      RemoteResourceDescriptor resourceDescr =
          (RemoteResourceDescriptor)findResult .getResourceDescriptor();
      // An unknown name fails here with a message built as strings[1], the name, then strings[0].
      if (resourceDescr == null) {
        throw new Exception(strings[1] + descriptor.getName() + strings[0]);
      }
      // The credentials are set on the object returned by copy(), not on the descriptor the lookup
      // returned.
      if (resourceDescr.getUsingCredentials()) {
        resourceDescr = resourceDescr.copy();
        resourceDescr.setUsername(username);
        resourceDescr.setPassword(password);
      }
      return (new RemoteFile(descriptor, resourceDescr, pool, ""));
    } catch (Exception e) {
      throw new VirtualFileException(e);
    }
  }

  /**
   * Alters only a one-character input, by XOR with the same value decrypt uses at every fifth
   * position.
   */
  private static char[] prepareKey(String aString) {
    char[] data = aString.toCharArray();
    if (data.length == 1) {
      data[0] = (char)(data[0] ^ 17);
    }
    return (data);
  }

  // Decodes an obfuscated string constant.
  private static String decrypt(char[] data) {
    // Each char is XORed in place with one of five keys chosen by its index modulo 5, and the
    // result is interned.
    int len = data.length;
    int i = 0;
    while (len > i) {
      int key;
      switch (i % 5) {
        case 0:
          key = 41;
          break;
        case 1:
          key = 1;
          break;
        case 2:
          key = 57;
          break;
        case 3:
          key = 104;
          break;
        default:
          key = 17;
          break;
      }
      data[i] = (char)(data[i] ^ key);
      ++i;
      len = data.length;
    }
    return (new String(data).intern());
  }
}
