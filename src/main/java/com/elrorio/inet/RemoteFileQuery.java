/*
 * Queries the attributes of one remote path through a SessionClient. execute requires a path and
 * clears earlier results. It sends a PathEntry or a PathMessage3 depending on the secure flag. It
 * then either fills size, permissions, modified time and directory flag from an attrs reply, or
 * throws a ProtocolException built from the reply. The results are boxed so that null means the
 * last reply did not report that field; a failed execute leaves them all null. Set the path, and
 * secure if needed, before calling execute.
 */
package com.elrorio.inet;

import com.elrorio.inet.localfs.FileType;
import com.elrorio.inet.message.ErrorFactory;
import com.elrorio.inet.message.Packet;
import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.message.RouteException;
import com.elrorio.inet.message.SessionClient;
import com.elrorio.util.Assert;

import java.util.Date;

public class RemoteFileQuery implements FileQuery
{
   protected String path;
   protected boolean secure;
   /**
    * Null until a reply with the matching flag has been parsed.
    */
   protected Long size;
   protected Integer permissions;
   protected Date modified;
   protected Boolean directory;

   /**
    * attrsClass and statusClass are each loaded by name on first use and cached.
    */
   static Class attrsClass;
   static Class statusClass;
   private final static String[] messages = new String[]
   {
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars(""))
   };

   public String getPath()
   {
      return path;
   }

   public void setPath(String path)
   {
      // The path is checked here, and execute checks again that one was set.
      Assert.isValidString(path);
      this.path = path;
   }

   public boolean isSecure()
   {
      return secure;
   }

   public void setSecure(boolean secure)
   {
      this.secure = secure;
   }

   public Long getSize()
   {
      return size;
   }

   public Integer getPermissions()
   {
      return permissions;
   }

   public Date getModified()
   {
      return modified;
   }

   public Boolean getDirectory()
   {
      return directory;
   }

   public boolean hasPath()
   {
      return path != null;
   }

   public void execute(SessionClient client) throws ProtocolException
   {
      // Without a path, execute fails with messages[2] before anything is sent.
      Assert.isValidState(hasPath(), messages[2]);
      // Clearing first stops values from an earlier query surviving a failed or partial reply.
      clearAttributes();
      Packet request = createRequest();
      Packet response = client.sendRequest(request);
      if (!isPlainResponse(response))
         throw createFailure(request, response);
      parseAttributes(response);
   }

   protected void clearAttributes()
   {
      size = null;
      permissions = null;
      modified = null;
      directory = null;
   }

   protected Packet createRequest()
   {
      // The secure flag alone decides which of the two request types is sent.
      return secure ? new PathEntry(path) : new PathMessage3(path);
   }

   protected boolean isPlainResponse(Packet reply)
   {
      // An exact class comparison, so a subclass of the loaded class does not count as an attrs
      // reply.
      return reply.getClass().equals(attrsClass == null?(attrsClass = loadClass(messages[1])):attrsClass);
   }

   protected void parseAttributes(Packet reply)
   {
      RecordSet set = ((AttrsMessage)reply).getAttrs();
      // Each group of fields is set only when its flag is present; the others stay null from
      // clearAttributes.
      if (set.getFlags().isBinary())
         size = new Long(set.getModified());

      if (set.getFlags().isGzipped())
      {
         int owner = set.getMetadata().getOwner().toBits();
         int group = set.getMetadata().getGroup().toBits();
         int others = set.getMetadata().getOther().toBits();
         // Packs the three values as decimal digits, so owner 7, group 5 and others 5 give 755.
         permissions = new Integer(100 * owner + 10 * group + others);
         // The directory flag is set only under the same flag as permissions, so it is null
         // whenever permissions is.
         directory = new Boolean(set.getMetadata().getType() == FileType.DIRECTORY);
      }

      if (set.getFlags().isEncrypted())
         modified = new Date(set.getAccessed() * 1000L);

   }

   protected ProtocolException createFailure(Packet request, Packet response)
   {
      // A status reply becomes an error from ErrorFactory with the path; any other unexpected
      // reply becomes a RouteException carrying both packets.
      return response.getClass().equals(statusClass == null?(statusClass = loadClass(messages[0])):statusClass)? ErrorFactory.fromStatus((StatusCodeMessage)response, path): new RouteException(request, response);
   }


   /**
    * Turns ClassNotFoundException into NoClassDefFoundError with the cause kept.
    */
   static Class loadClass(String name)
   {
      try
      {
         return Class.forName(name);
      }
      catch (ClassNotFoundException e)
      {
         throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
      }
   }


   // XORs a single-character string with a fixed key
   private static char[] decodeChars(String text)
   {
      char[] chars = text.toCharArray();
      if (chars.length == 1)
      {
         chars[0] = (char)(chars[0] ^ 8);
      }

      return chars;
   }

   // XORs each character with a five-value rotating key
   private static String decodeString(char[] chars)
   {
      // Rewrites the array in place and returns an interned String.
      char[] buffer;
      int length = (buffer = chars).length;

      for(int i = 0; length > i; ++i)
      {
         char[] target = buffer;
         int index = i;
         char current = buffer[i];
         byte key;
         switch(i % 5)
         {
         case 0:
            key = 103;
            break;
         case 1:
            key = 56;
            break;
         case 2:
            key = 117;
            break;
         case 3:
            key = 84;
            break;
         default:
            key = 8;
         }

         target[index] = (char)(current ^ key);
      }

      return (new String(buffer)).intern();
   }
}
