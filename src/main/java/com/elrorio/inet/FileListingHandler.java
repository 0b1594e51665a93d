/*
 * Serves file information requests. handle(SourceEvent) binds this handler to the session and
 * registers its three codecs; requests then arrive at handle(DataCommand2), which resolves the
 * command's text as a path in the session's virtual file system. The reply reuses the request ID
 * on both the success and the failure path, and the command is marked handled in every case.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.FileInfo;

/**
 * Answers file information requests with the requested file's info, or with a failure status
 * when the file cannot be resolved.
 */
public class FileListingHandler extends BaseAccountHandler implements ReplyEventHandler
{
  public void handle(SourceEvent event)
  {
    Session session = event.getSession();
    session.bind(handlerClass == null ? (handlerClass = loadClass(className)) : handlerClass, this);
    registerAll(session, handlers);
  }

  /**
   * Wraps the single FileInfo in a one-element FileEntry array, since ItemsParameter carries a
   * list of entries.
   */
  protected void sendFileInfo(Session session, long index, FileInfo file)
  {
    (new ItemsParameter(session, index, new FileEntry[] {
      new FileEntry(file)
    })).send();
  }

  protected void sendFailure(Session session, long index)
  {
    (new StatusMessage(session, index, 4)).send();
  }

  public void handle(DataCommand2 command)
  {
    Session session = command.getSession();
    FileInfo info;
    VirtualFile f;
    // Catching Throwable means errors from lookup, conversion or sending all end in the status 4
    // reply.
    try
    {
      f = getFileSystemSession(session).getFile(command.getText());
      // The name is replaced with the internal path, so the reply shows the path within the
      // virtual file system rather than the name asFileInfo set.
      info = f.asFileInfo();
      // an empty internal path is reported as the path separator
      info.setName(f.getInternalPath().length() == 0 ? PathUtils.getSeparator() : f.getInternalPath());
      sendFileInfo(session, command.getRequestId(), info);
    }
    catch(Throwable _ex)
    {
      sendFailure(session, command.getRequestId());
    }
    finally
    {
      // Runs after either reply, including when sending the failure reply throws.
      command.setHandled();
    }
  }

  private static final MessageCodec5  handlers[] = {
    new DataPacketCodec(), new ArrayMessageCodec(), new ConnectionMessageCodec()
  };
  static Class handlerClass;
  private final static String className = xorDecode(toXorChars(""));

    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        char xorChar = 34;
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ xorChar);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            char c = chars[i];
            c = (char) (c ^ (
                (i % 5 == 0) ? 99 :
                (i % 5 == 1) ? 19 :
                (i % 5 == 2) ? 42 :
                (i % 5 == 3) ? 10 :
                34));
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
