/*
 * Sets up a session for channel bookkeeping and reacts to its events. initialize must run first:
 * it registers the shared default serializers, stores a per-session channel map and an id sequence
 * as session options, initializes the added listeners, then binds this handler to six event
 * classes loaded by name. The later handlers read those options back. Ids are handed out from the
 * sequence, channels are stored in and looked up from the map under its lock, and replies to
 * incoming messages depend on whether a lookup succeeds.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.HandleException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SequenceRequestHandler
      extends BaseCommandContext 
      implements ConnectHandler, ChannelDataListener, 
         ChannelEventHandler, MessageHandler2,
         ChannelStatusListener, StatusHandler, DataListener2 {
   

   protected final static String sequenceOption =
      xorDecode(toXorChars(""));

   protected final static String listenerMapOption =
      xorDecode(toXorChars(""));

   private final static String[] strings = new String[] {
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars(""))
   };

   /**
    * Static caches for the bound classes, so bindEventTypes looks each name up once for all
    * instances.
    */
   static Class boundClass1;
   static Class boundClass2;
   static Class boundClass3;
   static Class boundClass4;
   static Class boundClass5;
   static Class boundClass6;

   /**
    * One set of serializer instances, created at class load and registered into every session this
    * handler initializes.
    */
   protected final static PacketSerializer[] defaultHandlers =
      new PacketSerializer[] {
         new ChannelCloseSerializer(),
         new RecordCodec2(),
         new Packet96Codec(),
         new LongPairMessageCodec(),
         new ChannelOpenCodec(),
         new ProtocolRegistry(new MessageCodec2[] {
            new ClassPayloadCodec()
         }),
         new DataMessageCodec(),
         new DataMessageCodec2(),
         new ProtocolRegistry2(new MessageCodec3[] {
            new ObjectMessageCodec2()
         }),
         new LongMessageCodec2(),
         new LongPairMessageSerializer(),
         new MessageRegistry(new KeyedPacketSerializer[0]),
         new MessageSerializer(),
         new ByteArrayCodec()
      };

   /**
    * A HashSet, so adding the same listener twice keeps one entry, and initListeners visits the
    * listeners in no fixed order.
    */
   protected final Set listeners = new HashSet();


   public void addListener(ConnectHandler listener) {
      Assert.notNull(listener);
      listeners.add(listener);
   }

   public void removeListener(ConnectHandler listener) {
      listeners.remove(listener);
   }

   /**
    * Returns a new array of the current listeners; changing the array does not change the set.
    */
   public ConnectHandler[] getListeners() {
      return (ConnectHandler[])listeners.toArray(new ConnectHandler[
         listeners.size()
      ]);
   }

   public boolean initialize(Session session) {
      registerOptions(session, defaultHandlers);

      session.setOption(listenerMapOption, new HashMap());
      // One Sequence per session, spanning 0 to Integer.MAX_VALUE, so each session numbers its ids
      // separately.
      session.setOption(sequenceOption, new Sequence(0L, (long) Integer.MAX_VALUE));

      initListeners(session);
      bindEventTypes(session);
      return true;
   }

   public void onData(HexDigestEvent event) {
      Session session = event.getConnection();

      // Only a flagged digest event triggers a status command, but the event is marked handled
      // either way.
      if (event.isFlag()) {
         new StatusCommand2(session).send();
      }

      event.setHandled();
   }

   public void onEvent(HashedDataEvent event) {
      Session session = event.getConnection();

      new RangeRequest(
         session, event.getFileSize(), 
         3L,
         strings[7], strings[6]
      ).send();

      event.setHandled();
   }

   public void onMessage(SeparatedDataBlock message) {
      Session session = message.getConnection();

      try {
         // The message timestamp is the id for the ResultEvent lookup. If process throws
         // HandleException, an urgent message gets a LongParamEvent carrying the timestamp instead
         // of a LongCommand. A non-urgent message gets no reply on either path, and finally marks
         // it handled on every path.
         ChannelConnection result = 
            new ResultEvent(session, message.getTimestamp()).process().getResult();

         if (message.isUrgent()) {
            new LongCommand(session, result.getRemoteChannelId()).send();
         }
      }
      catch (HandleException e) {
         if (message.isUrgent()) {
            new LongParamEvent(session, message.getTimestamp()).send();
         }
      }
      finally {
         message.setHandled();
      }
   }

   public void onStatus(LongResultEvent event) {
      Sequence sequence = 
         (Sequence)event.getConnection().getOption(sequenceOption);
      
      // Each LongResultEvent receives the next value of its own session's sequence.
      event.setValue(sequence.nextValue());
   }

   public void onStatus(ResultEvent event) {
      Map listenerMap = (Map)event.getConnection().getOption(
         listenerMapOption
      );

      // The map belongs to the session and is reached from several handlers, so reads and writes
      // both lock it. An unknown id leaves the event's result unset.
      synchronized (listenerMap) {
         ChannelConnection listenerId = (ChannelConnection) listenerMap.get(
            new Long(event.getId())
         );

         if (listenerId != null) {
            event.setResult(listenerId);
         }
      }
   }

   public void onData(ResultCommand command) {
      Map listenerMap = (Map)command.getConnection().getOption(
         listenerMapOption
      );

      synchronized (listenerMap) {
         Long key = new Long(command.getResult().getChannelId());

         // Put-if-absent, keyed by channel id. A second command for an id that is already stored
         // neither replaces the entry nor gets marked handled.
         if (listenerMap.get(key) == null) {
            listenerMap.put(key, command.getResult());
            command.setHandled();
         }
      }
   }


   /**
    * On first use each class is loaded by name, cached in its static field, and then has this
    * handler bound to it. A missing class ends in NoClassDefFoundError.
    */
   protected void bindEventTypes(Session session) {
      session.bind(
         boundClass1 == null 
            ? (boundClass1 = loadClass(strings[4])) 
            : boundClass1,
         this
      );

      session.bind(
         boundClass2 == null 
            ? (boundClass2 = loadClass(strings[3])) 
            : boundClass2,
         this
      );

      session.bind(
         boundClass3 == null 
            ? (boundClass3 = loadClass(strings[1])) 
            : boundClass3,
         this
      );

      session.bind(
         boundClass4 == null 
            ? (boundClass4 = loadClass(strings[0])) 
            : boundClass4,
         this
      );

      session.bind(
         boundClass5 == null 
            ? (boundClass5 = loadClass(strings[2])) 
            : boundClass5,
         this
      );

      session.bind(
         boundClass6 == null 
            ? (boundClass6 = loadClass(strings[5])) 
            : boundClass6,
         this
      );
   }

   protected void initListeners(Session session) {
      for (Iterator it = listeners.iterator(); it.hasNext();) {
         ((ConnectHandler)it.next()).initialize(session);
      }
   }

   static Class loadClass(String s) { 
      try { return Class.forName(s); } 
      catch (ClassNotFoundException e) { 
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e); } } 


 private static char[] toXorChars(String s) {
  char[] chars = s.toCharArray();
  if (chars.length == 1) {
   chars[0] ^= 'r';
  }
  return chars; }

 private static String xorDecode(char[] chars) {
  for (int i = 0, len = chars.length; i < len; i++) {
   chars[i] = (char) (chars[i] ^ switch (i % 5) {
    case 0 -> 117;
    case 1 -> 46;
    case 2 -> 82;
    case 3 -> 69;
    default -> 114;
   });
  }
  return new String(chars).intern(); }
}
