/*
 * Client side of a multiplexed connection over a secure transport. The constructor installs a
 * message dispatcher, registers the shared ConnectionPool as the handler for one channel-open
 * type, and only then starts the receiver thread. Callers then open session channels, port-forward
 * channels or pooled server sessions. Each factory is passed this object as the owning connection.
 * The connector pool is the state shared between incoming channel opens and connectTo.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.InetAddress;

public class ClientConnection extends SshConnectionHandler
{
   /**
    * One pool per connection, serving both as the channel-open handler and as the source for
    * connectTo.
    */
   protected final ConnectionPool connector = new ConnectionPool();

   private final static String[] messages = new String[] {
      decodeString(decodeChars("")),
      decodeString(decodeChars(""))
   };

   public ClientConnection(AbstractSecureConnection transport, LogConfig logConfig)
   {
      super(transport, logConfig);
      // The dispatcher and the handler registration come before startReceiverThread, so both are
      // in place before the thread starts running.
      messageHandler = new MessageDispatcher(this);
      registerChannelOpenHandler(messages[1], connector);
      startReceiverThread();
   }   

   public SessionChannel openSocket(int clientWindowSize, int clientPacketSize)
      throws IOException, ChannelException
   {
      return SessionChannel.open(clientWindowSize, clientPacketSize, this);
   }
   
   public ServerSession connectTo(InetAddress serverAddress, int serverPort)
      throws IOException, ChannelException
   {
      Assert.notNull(serverAddress);
      // A port of zero or below fails the assertion; the failure text is messages[0] followed by
      // the port value.
      Assert.greater(serverPort, 0L, messages[0] + serverPort);
      // Delegates to the shared pool and passes this as the owning connection.
      return connector.getOrCreateChannel(serverAddress, serverPort, this);
   }

   public AbstractSession openChannel(int clientWindowSize, int clientPacketSize,
                                      ConnectionParameters localParameters,
                                      ConnectionParameters remoteParameters)
      throws IOException, ChannelException
   {
      // Only the local parameters are checked; the remote parameters go through unchecked.
      Assert.notNull(localParameters);
      return PortForwardChannel.open(clientWindowSize, clientPacketSize,
                                     localParameters, remoteParameters, this);
   }

   public AbstractSession openLocalChannel(int clientWindowSize,
                                           int clientPacketSize,
                                           ConnectionParameters localParameters)
         throws IOException, ChannelException
   {
      // The local host address is looked up on every call; getLocalHost throws
      // UnknownHostException, an IOException, if it cannot be resolved.
      String local = InetAddress.getLocalHost().getHostAddress();
      // The remote side is the local host address with port 0.
      return openChannel(clientWindowSize, clientPacketSize, localParameters,
                         new ConnectionParameters(local, 0));
   }

   public AlgorithmNegotiator getContext()
   {
      // Exposes the algorithm state negotiated by the underlying transport.
      return transport.getNegotiated();
   }




   // XORs a single-character string with a fixed key
   private static char[] decodeChars(String text)
   {
      // Only a one-character input is altered; longer input comes back unchanged.
      char[] chars = text.toCharArray();
      if (chars.length == 1)
      {
         chars[0] = (char)(chars[0] ^ 48);
      }

      return chars;
   }

   // XORs each character with a five-value rotating key
   private static String decodeString(char[] chars)
   {
      // Rewrites the array in place and returns an interned String, with the key chosen by i % 5.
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
            key = 18;
            break;
         case 1:
            key = 77;
            break;
         case 2:
            key = 54;
            break;
         case 3:
            key = 72;
            break;
         default:
            key = 48;
         }

         target[index] = (char)(current ^ key);
      }

      return (new String(buffer)).intern();
   }
}
