/*
 * Sets up and runs messaging for sessions whose connection status equals the tag given at
 * construction. On a matching ConnectionEvent it stores a MessageTransport and two Sequence
 * counters as session options, registers the shared SessionIdCodec, binds five event classes to
 * itself and sends an OptionsCommand built from the attributes. Later, outgoing commands go
 * through the transport's sendMessage and incoming ones through receiveMessage. Request ids are
 * mapped to 8-byte big-endian values and back through session options, and any failure while
 * sending or receiving is logged and closes the connection.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.BigEndianBits;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.CommonEventContext;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SessionContext2
 extends CommonEventContext
 implements TransferHandler2, FileEventHandler2, CommandEventHandler, ListRequestHandler, ByteDataEventHandler, NotifyEventHandler {
 protected static final String handlerOption;
 protected static final String fromSequenceOption;
 protected final int           tag;
 /**
  * Byte-array attributes passed to the OptionsCommand at connection setup; setAttribute refuses
  * null keys and values, and a missing key reads back as null.
  */
 protected final Map           attributes;
 protected final Logger        logger;
 protected static final String nextIdOption;
 private static final SessionIdCodec sharedHandler;
 // Event classes resolved by name on first use in bindClasses
 static Class cachedClass0;
 static Class cachedClass1;
 static Class cachedClass2;
 static Class cachedClass3;
 static Class cachedClass4;

 public SessionContext2( int $tag ) {
  super();
  tag    = $tag;
  attributes = new HashMap();
  logger     = Logger.getLogger( strings[ 5 ] );
 }

 public byte[] getAttribute( String key ) {
  return (byte[])attributes.get( key );
 }

 public void setAttribute( String $key, byte[] value ) {
  Assert.notNull( $key );
  Assert.notNull( value );
  attributes.put( $key, value );
 }

 public void removeAttribute( String key ) {
  attributes.remove( key );
 }

 public void visit( ConnectionEvent event ) {
  Session con = event.getConnection();
  if ( matchesTag( event.getStatus() ) ) {
   // Transport and sequences are stored before bindClasses and the dispatched events, because the
   // handlers bound here read them from the session options.
   initOptions( con );
   registerHandler(con, sharedHandler);
   // Two separate counters: fromSequenceOption feeds visit(LongValueHandler), and nextIdOption
   // feeds handleRequestResponseEvent.
   con.setOption( fromSequenceOption, new Sequence( 1L, 2147483647L ));
   con.setOption( nextIdOption, new Sequence( 0L, Long.MAX_VALUE ) );
   bindClasses( con );
   ( new SourceEvent( this, con )).dispatch();
   (new OptionsCommand(con, tag, attributes)).send();
   event.setHandled();
  }
 }

 public void handle( HandledCommand evt ) {
  Session con = evt.getConnection();
  try {
   MessageTransport transport = (MessageTransport)con.getOption( handlerOption );
   Message2 pck = (Message2)evt.getTarget();
   transport.sendMessage( pck );
   ( new SessionEvent( con, evt.getTarget() )).dispatch();
   evt.setHandled();
  }
  catch ( Throwable $e ) {
   logger.log( Level.INFO, strings[ 6 ], $e );
   con.close();
  }
 }

 public void handle( HandlerEvent evt ) {
  Session con = evt.getConnection();
  try {
   MessageTransport transport = (MessageTransport)con.getOption( handlerOption );
   Message2 pck = transport.receiveMessage( con );
   ( new TargetEvent( con, pck ) ).dispatch();
   evt.setHandler( pck );
  }
  catch ( Throwable $t ) {
   logger.log( Level.INFO, strings[ 7 ], $t );
   con.close();
  }
 }


 public void visit( LongValueHandler handler ) {
  Session con = handler.getConnection();
  Sequence sequence = (Sequence)con.getOption( fromSequenceOption );
  handler.setValue( sequence.nextValue() );
 }

 public void onByteDataEvent( ByteDataEvent event ) {
  Session con = event.getConnection();
  // Reverses handleRequestResponseEvent: the first 8 bytes, read big-endian, give the id, and the
  // option stored under that Long key becomes the response if present; an unknown id leaves the
  // response unset.
  Long id = new Long( BigEndianBits.getLong( event.getData(), 0 ));
  BoundListener listener = (BoundListener)con.getOption( id );
  if ( listener != null )
   event.setResponse( listener );
 }

 public void handleRequestResponseEvent( RequestResponseEvent event ) {
  Session con = event.getConnection();
  Sequence sequence = (Sequence)con.getOption( nextIdOption );
  long $id = sequence.nextValue();
  // Boxed so it sits in the session options as a Long key; id 5, for example, is stored under Long
  // 5 and returned as bytes 00 00 00 00 00 00 00 05.
  Long id = new Long( $id );
  con.setOption( id, event.getRequest() );
  byte $response[] = new byte[ 8 ];
  BigEndianBits.putLong( $id, $response, 0 );
  event.setResponse( $response );
 }

 protected boolean matchesTag( int status ) {
  return status == tag;
 }

 protected void initOptions( Session con ) {
  MessageTransport transport = new MessageTransport();
  con.setOption( handlerOption, transport );
 }

 protected void bindClasses( Session con ) {
  con.bind( cachedClass0 == null ? ( cachedClass0 = loadClass( strings[ 3 ] ) ) : cachedClass0, this );
  con.bind( cachedClass1 == null ? ( cachedClass1 = loadClass( strings[ 1 ] ) ) : cachedClass1, this );
  con.bind( cachedClass2 == null ? ( cachedClass2 = loadClass( strings[ 2 ] ) ) : cachedClass2, this );
  con.bind( cachedClass3 == null ? ( cachedClass3 = loadClass( strings[ 4 ] ) ) : cachedClass3, this );
  con.bind( cachedClass4 == null ? ( cachedClass4 = loadClass( strings[ 0 ] ) ) : cachedClass4, this );
 }

 protected void registerHandler( Session con, MessageCodec5 $handler ) {
  // The codec can be found both by its Integer type code and by each payload class it handles.
  con.setOption( new Integer( $handler.getTypeCode() ), $handler );
  Class aclass[] = $handler.getPayloadClasses();
  for ( int i = 0; i < aclass.length; i++ )
   con.setOption( aclass[ i ], $handler );

 }

 static Class loadClass( String $className ) {
  Class c = null;
  try {
   c = Class.forName( $className );
  }
  catch ( ClassNotFoundException $e ) {
   // An unchecked error keeps bindClasses free of checked exceptions while keeping the
   // ClassNotFoundException as the cause.
   throw (NoClassDefFoundError)( new NoClassDefFoundError() ).initCause( $e );
  }
  return c;
 }


 // Restores a string constant masked with a repeating XOR key.
 private static String xorDecode( char ca[] ) {
  // Key index is i % 5, giving 75, 108 ('l'), 49, 7, 14.
  for ( int i = 0, $length = ca.length; i < $length; i++ ) {
   char c = ca[ i ];
   int mask = 0;
   switch ( i % 5 ) {
    case 0:
     mask = 75;
     break;

    case 1:
     mask = 'l';
     break;

    case 2:
     mask = 49;
     break;

    case 3:
     mask    = 7;
     break;

    default:
     mask = 14;
     break;
   }
   ca[ i ] = (char) ( c ^ mask );
  }

  return new String( ca ).intern();
 }

 private static char[] toXorChars( String s ) {
  char ca[] = s.toCharArray();
  if ( ca.length == 1 )
   ca[ 0 ] ^= 14;
  return ca;
 }

 private static final String[]  strings;
 static {
  strings =
   new String[] {
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars(""))
   };
 }


 static {
  nextIdOption = xorDecode(toXorChars(""));
  handlerOption = xorDecode(toXorChars(""));
  fromSequenceOption = xorDecode(toXorChars(""));
  // One codec instance, shared by every context and session that registerHandler is called for.
  sharedHandler = new SessionIdCodec();
 }
}
