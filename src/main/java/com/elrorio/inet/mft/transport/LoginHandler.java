/*
 * Answers a login request. It looks up the account and rejects it when it is missing, disabled or
 * expired; otherwise it mounts a file system built from the account's resources plus those of its
 * group. Account resources win: a group resource is added only when no account resource resolves
 * to the same path. Each merged descriptor goes to a local or a remote resolver, and failures are
 * logged and skipped. The root resource is moved first before mounting. Any throwable ends as a
 * VfsException set on the event, so onRename itself never throws.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.CommandEventHandler2;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileRegexpFilter;
import com.elrorio.inet.mft.datastore.GetGroupEvent;
import com.elrorio.inet.mft.datastore.AccountLookupEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.LoginEvent;
import com.elrorio.inet.vfs.MountedFileSystem;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.RenameHandler;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.VfsLogger;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualFileException;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LoginHandler implements CommandEventHandler2, RenameHandler {

  /**
   * Indexes used: 0 logger name, 1 missing-root message, 2 resolve-failure log message, 3 bound
   * listener class, 4 login-failure log message.
   */
  private static final String[] strings;

  static {
    String[] strArray = new String[5];
    strArray[0] = decrypt(prepareKey(""));
    strArray[1] = decrypt(prepareKey(""));
    strArray[2] = decrypt(prepareKey(""));
    strArray[3] = decrypt(prepareKey(""));
    strArray[4] = decrypt(prepareKey(""));
    strings = strArray;
  }

  private static final VirtualFileDescriptor[] EMPTY_RESOURCES = new VirtualFileDescriptor[0];

  private final Domain config;

  private final Logger logger;

  /**
   * Listener class bound in handle(SourceEvent), loaded by name on first use and then reused.
   */
  static Class boundClass;

  public LoginHandler(Domain aConfig) {
    Assert.notNull(aConfig);
    config = aConfig;
    logger = Logger.getLogger(strings[0]);
  }

  public void handle(SourceEvent anEvent) {
    anEvent.getSource().bind((boundClass == null ? (LoginHandler.boundClass = LoginHandler.loadClass(strings[3])) : boundClass), this);
  }

  /**
   * Results go back only through the event's setters: setError on rejection or failure,
   * setLoginResult on success.
   */
  public void onRename(LoginEvent anEvent) {
    try {
      AccountLookupEvent loginInfoFactory = new AccountLookupEvent(config, anEvent.getUserName());
      Account account = loginInfoFactory.execute().getAccount();
      // All three rejection cases set the same error, so the event does not tell an unknown user
      // apart from a disabled or expired one.
      if (account == null || !account.isEnabled() || account.isExpired()) {
        anEvent.setError(new VfsLogger());
        return;
      }
      Group group = null;
      // A group is looked up only when the account names one; without it getGroupResources
      // supplies the shared empty array.
      if (account.getGroupName() != null) {
        GetGroupEvent groupFactory = new GetGroupEvent(config, account.getGroupName());
        group = groupFactory.fire().getGroup();
      }
      VirtualFileSystem fileSystem = buildResult(
          account.getResources(),
          getGroupResources(group),
          account.getLogin(),
          anEvent.getRealm());
      if (fileSystem != null) {
        anEvent.setLoginResult(account, group, fileSystem);
      }
    } catch (Throwable t) {
      logger.log(Level.WARNING, strings[4], t);
      anEvent.setError(new VfsException());
    }
  }

  private VirtualFileSystem buildResult(
      VirtualFileDescriptor[] someAccountResources,
      VirtualFileDescriptor[] someGroupResources,
      String aLogin,
      String aRealm)
      throws Exception {
    // Merging happens before resolving, so duplicate paths are dropped before any resolver touches
    // disk or a remote pool.
    VirtualFileDescriptor[] userResources = mergeResources(someAccountResources, someGroupResources);
    return new MountedFileSystem(resolveResources(userResources, aLogin, aRealm));
  }

  private VirtualFileDescriptor[] getGroupResources(Group aGroup) {
    return (aGroup != null ? aGroup.getResources() : EMPTY_RESOURCES);
  }

  private VirtualFile[] resolveResources(
      VirtualFileDescriptor[] someDescriptors,
      String aLogin,
      String aRealm)
      throws Exception {
    // Read once. While UserSessionListener.counter is zero every descriptor is visited; a nonzero
    // value ends the loop after the first.
    int loopFlag = UserSessionListener.counter;
    List<VirtualFile> fileList = new ArrayList<VirtualFile>();
    // A new pair of resolvers is built for each login. The local filter is tied to this domain and
    // login, and the remote resolver is given the login and realm as its username and password.
    LocalFileResolver localResolver = new LocalFileResolver(new FileRegexpFilter(config.getName(), aLogin));
    RemoteFileResolver remoteResolver = new RemoteFileResolver(config, aLogin, aRealm);
    for (VirtualFileDescriptor descriptor : someDescriptors) {
      block4: {
        try {
          if (localResolver.isSupported(descriptor)) {
            fileList.add(localResolver.create(descriptor));
            // With loopFlag zero, a descriptor accepted by the local resolver skips the remote
            // check, so it yields at most one file.
            if (loopFlag == 0) break block4;
          }
          if (remoteResolver.isSupported(descriptor)) {
            fileList.add(remoteResolver.create(descriptor));
          }
        } catch (VirtualFileException e) {
          logger.log(Level.WARNING, strings[2], e);
        }
      }
      if (loopFlag != 0) break;
    }
    moveDefaultFirst(fileList);
    return (fileList.toArray(new VirtualFile[fileList.size()]));
  }

  // Moves the root resource to the front of the list; fails when there is none.
  private void moveDefaultFirst(List aList) throws Exception {
    int loopFlag = UserSessionListener.counter;
    // The root is an entry whose internal path equals the empty path, with or without a trailing
    // separator. The first match wins and the others keep their order, e.g. [a, root, b] becomes
    // [root, a, b].
    for (int i = 0; i < aList.size(); ++i) {
      VirtualFile part = (VirtualFile)aList.get(i);
      if (part.getInternalPath().equals(PathUtils.getEmptyPath()) ||
        part.getInternalPath().equals(PathUtils.getEmptyPath() + PathUtils.getSeparator())) {
        aList.remove(i);
        aList.add(0, part);
        return;
      }
      if (loopFlag == 0) continue;
      break;
    }
    // Reached when no entry is the root, including for an empty list.
    throw new Exception(strings[1]);
  }

  private VirtualFileDescriptor[] mergeResources(VirtualFileDescriptor[] someAccountResources, VirtualFileDescriptor[] someGroupResources) {
    int loopFlag = UserSessionListener.counter;
    // Wrapped in a new ArrayList because the list from Arrays.asList has a fixed size and rejects
    // add.
    List<VirtualFileDescriptor> list = new ArrayList<VirtualFileDescriptor>(Arrays.asList(someAccountResources));
    for (VirtualFileDescriptor part : someGroupResources) {
      if (!containsPath(list, part)) {
        list.add(part);
      }
      if (loopFlag == 0) continue;
      break;
    }
    return list.toArray(new VirtualFileDescriptor[list.size()]);
  }

  private boolean containsPath(List aList, VirtualFileDescriptor anObj) {
    int loopFlag = UserSessionListener.counter;
    // Both paths are normalized through PathUtils.resolve against the empty path, so spellings
    // that resolve alike count as duplicates.
    String path = PathUtils.resolve(PathUtils.getEmptyPath(), anObj.getPath());
    int i = 0;
    int size = aList.size();
    while (i < size) {
      VirtualFileDescriptor descr = (VirtualFileDescriptor)aList.get(i);
      if (PathUtils.resolve(PathUtils.getEmptyPath(), descr.getPath()).equals(path)) {
        return (true);
      }
      ++i;
      // A nonzero loopFlag stops the scan after the first entry is compared.
      if (loopFlag != 0) break;
    }
    return (false);
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * Changes only a one-character input, by XOR with the value decrypt uses at every fifth
   * position.
   */
  private static char[] prepareKey(String aString) {
    char[] data = aString.toCharArray();
    if (data.length == 1) {
      data[0] = (char)(data[0] ^ 79);
    }
    return (data);
  }

  // Decodes an obfuscated string constant.
  private static String decrypt(char[] data) {
    // XORs each char in place with the key for its index modulo 5, then interns the result.
    int len = data.length;
    int i = 0;
    while (len > i) {
      int key;
      switch (i % 5) {
        case 0:
          key = 34;
          break;
        case 1:
          key = 75;
          break;
        case 2:
          key = 92;
          break;
        case 3:
          key = 92;
          break;
        default:
          key = 79;
          break;
      }
      data[i] = (char)(data[i] ^ key);
      ++i;
      len = data.length;
    }
    return (new String(data).intern());
  }
}
