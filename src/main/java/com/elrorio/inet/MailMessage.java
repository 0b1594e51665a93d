package com.elrorio.inet;

import com.elrorio.inet.header.AccessDeniedException;
import com.elrorio.inet.header.HeaderField;
import com.elrorio.inet.header.MessagePart;
import com.elrorio.inet.header.MimeHeader;
import com.elrorio.inet.header.MimePart;
import com.elrorio.util.event.Event;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

//===========================//
// Class declarations
//===========================//

/**
 * Represents a MIME e-mail message.
 */
public class MailMessage extends MimePart
{

   //
   //=================================================
   // Class fields
   //=================================================
   //

   private static final SimpleDateFormat dateFormat;

   private static final DecimalFormat offsetFormat;

   private static final TimeZone timeZone;

   private static final String EMPTY = "";

   /**
    * Flag that changes control flow when non-zero.
    */
public static int debugFlag;


   //
   //=================================================
	// Private Constants
   //=================================================
   //

   private static final String[] STRINGS = new String[] {
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),

      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),

      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),

      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars(""))
   };


   //
   //=================================================
	// Static initialization
   //=================================================
   //

   static
   {
      dateFormat = new SimpleDateFormat(xorDecode(toXorChars("")), Locale.ENGLISH);
      offsetFormat = new DecimalFormat(xorDecode(toXorChars("")));
      timeZone = TimeZone.getDefault();
   }

   //
   //=================================================
	// Constructors
   //=================================================
   //

   /**
    * Default constructor; creates a message with default headers.
    *
    * @throws AccessDeniedException if error occurs while creating
    *    message.
    */
   public MailMessage() throws AccessDeniedException
   {
		super();
     
      addHeader(new MimeHeader(STRINGS[12], generateTimestampId()));
      addHeader(new MimeHeader(STRINGS[17], STRINGS[14]));
      addHeader(new MimeHeader(STRINGS[13], generateBoundary()));
      addHeader(new MimeHeader(STRINGS[16], STRINGS[15]));
		MimeHeader mh=new MimeHeader(STRINGS[1], STRINGS[18]);
		mh.addField(new HeaderField(STRINGS[10], STRINGS[9]));
      addHeader(mh);

		if( Event.eventToggle )
      {
			MailMessage.debugFlag++;
      }
   }

   /**
    * Constructor that takes <em>from</em> and <em>to</em> fields as
    * parameters.
    *
    * @param from from field String.
    * @param to to field String.
    * @throws AccessDeniedException if error occurs while creating
    *    message.
    */
   public MailMessage(String from, String to) throws AccessDeniedException
   {
      this();
      addHeader(new MimeHeader(STRINGS[5], from));
      addHeader(new MimeHeader(STRINGS[6], to));
   }

   /**
    * Constructor that takes <em>from</em>, <em>to</em> and
    * <em>bcc</em> fields and the message body as parameters.
    *
    * @param from from field String.
    * @param to to field String.
    * @param bcc bcc field String.
    * @param body message body.
    * @throws AccessDeniedException if error occurs while creating
    *    message.
    */
   public MailMessage(String from, String to, String bcc, String body) throws AccessDeniedException
   {
      this();
      addHeader(new MimeHeader(STRINGS[5], from));
      addHeader(new MimeHeader(STRINGS[6], to));
      addHeader(new MimeHeader(STRINGS[7], bcc));
      setText(body);
   }

   /**
    * Constructs message from data supplied in <em>data</em> parameter.
    *
    * @param data raw message data.
    * @throws AccessDeniedException if error occurs while creating
    *    message.
    */
   public MailMessage(byte[] data) throws AccessDeniedException
   {
      super(data);
   }


   //
   //=================================================
	// Public Methods : override MimePart
   //=================================================
   // 

   public byte[] toBytes() throws AccessDeniedException
   {
      if( getHeader(STRINGS[8]) != null )
      {
			MimePart mp=new MimePart(super.toBytes());
         mp.removeHeader(STRINGS[8]);
         return mp.toBytes();
      }
      else
      {
         return super.toBytes();
      }
   }


   //
   //=================================================
	// Public methods
   //=================================================
   //

   /**
    * Sets header value with the given context; a default context is
    * used when context is <code>null</code>.
    *
    * @param value header value.
    * @param context context value or <code>null</code>.
    * @throws AccessDeniedException if error occurs while setting
    *    value.
    */
   public void setHeaderValue(String value, String context) throws AccessDeniedException
   {
		MimeHeader mh=new MimeHeader(STRINGS[1], value);

		if( context == null )
		{
			mh.addField(new HeaderField(STRINGS[10], STRINGS[9]));

		if( debugFlag == 0 )			
			{
				setHeader(mh);
				return;
			}
		}
		
		mh.addField(new HeaderField(STRINGS[10], context));
      setHeader(mh);
   }

   /**
    * Sets header value with default context.
    *
    * @param subject header value.
    * @throws AccessDeniedException if error occurs while setting
    *    value.
    */
   public void setSubject(String subject) throws AccessDeniedException
   {
      setHeaderValue(subject, null);
   }

   /**
    * Removes all headers of this message.
    */
   public synchronized void clearHeaders()
   {
      modified = true;
      headers.removeAllElements();
      headerIndex.clear();
   }

   /**
    * Returns this messages content type.
    */
   public String getContentType2()
   {
      MimeHeader contentType = getHeader(STRINGS[1]);
   
      return contentType == null ? null : contentType.getQuotedValue();
   }

   /**
    * Adds message part. If the message has no parts yet, its current
    * content becomes the first part and the new part is appended
    * after it.
    *
    * @param msgAttachment <code>MessgePart</code> instance.
    * @throws AccessDeniedException if error occurs while adding
    *    message part.
    */
   public void addPart(MessagePart msgAttachment) throws AccessDeniedException
   {
      addPartChecked(msgAttachment, true);
   }

   public void addPartChecked(MessagePart msgAttachment, boolean check) throws AccessDeniedException
   {
      try
      {
         if( check )
         {
            if( !getSubParts().hasMoreElements() )
            {      
      			MimeHeader mh = getHeader(MailMessage.STRINGS[1]);
               MimeHeader mhh = getHeader(MailMessage.STRINGS[16]);
               MimePart mp = new MimePart();
               
               mp.addHeader(mh);
               mp.addHeader(mhh);
               mp.setRawData(getRawData());
               addPart(mp);
            }

            setRawData(MailMessage.STRINGS[21].getBytes(MailMessage.STRINGS[19]));
         }

         addPart((MimePart) msgAttachment);
      }
      catch( UnsupportedEncodingException e )
      {
         throw new AccessDeniedException(MailMessage.STRINGS[20]);
      }
   }

   /**
    * Gets enumeration of <code>MessagePart</code> instances.
    *
    * @throws AccessDeniedException if error occurs while
    *    getting collection.
    */
   public Enumeration getParts()
   {
      synchronized(this)
      {
         return collectParts(this).elements();
      }
   }

   private Vector collectParts(MimePart mailMessage) throws AccessDeniedException
   {
      int flg=debugFlag;
      Enumeration e = mailMessage.getSubParts();
      MessagePart part;
      Vector partCollection = new Vector();

      if( e.hasMoreElements() )
      {
         do
         {
            if( !e.hasMoreElements() )
            {
               return partCollection;
            }

            part = toPart((MimePart) e.nextElement());

            if( part != null )
            {
               partCollection.add(part);
            }
         }
         while( flg == 0 );
      }

      // a message without sub parts is treated as a single part
      part = toPart(mailMessage);

      if( part != null )
      {
         partCollection.add(part);
      }

      return partCollection;
   }

   private MessagePart toPart(MimePart mpMsg) throws AccessDeniedException
   {
      int flg=debugFlag;
      MimeHeader mhMsgType = mpMsg.getHeader(STRINGS[1]);

      contentTypeCheck:
      {
      if( mhMsgType != null )
		{
			String contentType=mhMsgType.getQuotedValue();
			contentType=contentType.toLowerCase();
		
			if( contentType.equals(STRINGS[30]) )
			{			
				Enumeration ee = mpMsg.getSubParts();			

				while( ee.hasMoreElements() )
				{
					MimePart mpSubPart = (MimePart) ee.nextElement();
					MimeHeader mhMType = mpSubPart.getHeader(STRINGS[1]);
					MimeHeader mImage = mpSubPart.getHeader(STRINGS[32]);
				
					if( mhMType != null 
						&& !mhMType.getQuotedValue().toLowerCase().equals(STRINGS[28]) )		
					{
						HeaderField hdMType = null;
						String filename = null;
				
						if( mImage != null )
						{
							hdMType = mImage.getField(STRINGS[31]);
						}
   	    	
						if( hdMType != null )
						{
							filename = hdMType.getValue();
						}
						else
						{
							hdMType = mhMType.getField(STRINGS[27]);
   	    	     
   	    	      if( hdMType != null )
   	    	      {
								filename = hdMType.getValue();
							}
						}
    	    	
						byte[] data = mpSubPart.getRawData();

						if( filename != null )
						{
							return new MessagePart(filename, data);
						}
		      	 
						return new MessagePart(data);
					}

					if( flg != 0 )
						break;
				}
				if( flg == 0 )
					break contentTypeCheck;
			}

			if( contentType.equals(STRINGS[34]) )
			{
				return new MessagePart(mpMsg);
			}
		
			if( contentType.equals(STRINGS[29]) ||					(contentType.startsWith(STRINGS[36]) && mhMsgType.getField(STRINGS[27]) != null) )
			{
				return new MessagePart(mpMsg);
			}
		}
      }
    			    
      MimeHeader mhImage = mpMsg.getHeader(STRINGS[32]);

      if( mhImage != null 
			&& (mhImage.getQuotedValue().toLowerCase().equals(STRINGS[33]) 
			|| (mhImage.getQuotedValue().toLowerCase().equals(STRINGS[35]) && mhImage.getField(STRINGS[31]) != null)) )
		{
			return new MessagePart(mpMsg);
		}
      
		return null;
   }

   /**
    * Sets recipient of this message.
    *
    * @param to recipient of message.
    * @throws AccessDeniedException if error occurs while setting
    *    recipient.
    */
   public void setTo(String to) throws AccessDeniedException
   {
      setHeader(new MimeHeader(STRINGS[6], to));
   }

   public void setCcWithName(String cc, String name) throws AccessDeniedException
   {
      setHeader(new MimeHeader(STRINGS[6], cc, name));
   }

   /**
    * Sets sender of this message.
    *
    * @param from sender's e-mail address.
    * @throws AccessDeniedException if error occurs while setting
    *    sender.
    */
   public void setFrom(String from) throws AccessDeniedException
   {
      setHeader(new MimeHeader(STRINGS[5], from));
   }

   public void setFromWithName(String from, String name) throws AccessDeniedException
   {
      setHeader(new MimeHeader(STRINGS[5], from, name));
   }

   /**
    * Sets carbon copy receivers of this message.
    *
    * @param cc receivers' e-mail addresses.
    * @throws AccessDeniedException if error occurs while setting
    *    carbon copy receivers.
    */
   public void setCc(String cc) throws AccessDeniedException
   {
      setHeader(new MimeHeader(STRINGS[11], cc));
   }

   public void setReplyToWithName(String replyTo, String name) throws AccessDeniedException
   {
		setHeader(new MimeHeader(STRINGS[11], replyTo, name));
   }

   /**
    * Sets declared body encoding.
    *
    * @param encoding body string encoding name.
    * @throws AccessDeniedException if error occurs while setting
    *    encoding.
    */
   public void setEncoding(String encoding) throws AccessDeniedException
   {
      setHeader(new MimeHeader(STRINGS[8], encoding));
   }

   public void setMessageIdWithName(String messageId, String name) throws AccessDeniedException
   {
      setHeader(new MimeHeader(STRINGS[0], messageId, name));
   }

   public void setMessageId(String messageId) throws AccessDeniedException
   {
      setHeader(new MimeHeader(STRINGS[0], messageId));
   }

   public void setBcc(String bcc) throws AccessDeniedException
   {
      setHeader(new MimeHeader(STRINGS[7], bcc));
   }

   public void setBccWithName(String bcc, String name) throws AccessDeniedException
   {
      setHeader(new MimeHeader(STRINGS[7], bcc, name));
   }

   /**
    * Gets the header value set by {@link #setBcc(String)}.
    */
   public String getSenderName()
   {
      MimeHeader senderName = getHeader(STRINGS[7]);

      return senderName == null ? null : senderName.getQuotedValue();
   }

   /**
    * Gets message recipient.
    */
   public String getRecipient()
   {
      MimeHeader recipient = getHeader(STRINGS[6]);

      return recipient == null ? null : recipient.getQuotedValue();
   }

   /**
    * Gets message sender.
    */
   public String getFrom()
   {
      MimeHeader sender = getHeader(STRINGS[5]);

      return sender == null ? null : sender.getQuotedValue();
   }

   /**
    * Gets message carbon copy receivers.
    */
   public String getCc()
   {
      MimeHeader cc = getHeader(STRINGS[11]);

      return cc == null ? null : cc.getQuotedValue();
   }

   /**
    * Gets message encoding.
    */
   public String getEncoding()
   {
      MimeHeader encoding = getHeader(STRINGS[8]);

      return encoding == null ? null : encoding.getQuotedValue();
   }

   /**
    * Gets message sent date.
    */
   public String getDateHeader()
   {
      MimeHeader date = getHeader(STRINGS[12]);

      return date == null ? null : date.getQuotedValue();
   }

   /**
    * Gets value of this messages <code>message-id</code> header.
    */
   public String getMessageId()
   {
      MimeHeader messageId = getHeader(STRINGS[0]);

      return messageId == null ? null : messageId.getQuotedValue();
   }

   public String getText() throws AccessDeniedException
   {
      String result = null;
      String contentType = getContentType2();

      if( contentType != null
         && (contentType.equalsIgnoreCase(STRINGS[2])
            || contentType.equalsIgnoreCase(STRINGS[3])
            || contentType.equalsIgnoreCase(STRINGS[4])) )
      {
         result = extractText(this);
      }
      else
      {
         result = super.getText();
      }

      return result;
   }

   private String extractText(MimePart msgAttachment) throws AccessDeniedException
   {
		int flg=debugFlag;
      String result = null;
      Enumeration parts = msgAttachment.getSubParts();

      if( !parts.hasMoreElements() )
      {
         result = super.getText();
      }
   
      if( parts.hasMoreElements() )
      {
         MimePart part = (MimePart) parts.nextElement();

         contextType:
         {
            String contentType = part.getContentType();

            if( contentType == null )
            {
               result = part.getText();

					if( flg == 0 )
						break contextType;
            }
   
            if( contentType.equalsIgnoreCase(STRINGS[2])
					|| contentType.equalsIgnoreCase(STRINGS[3])
					|| contentType.equalsIgnoreCase(STRINGS[4]))
            {
               result = extractText(part);
					if (flg == 0)
						break contextType;
            }

            result = part.getText();
         }
      }
   
      return result;
   }

   private String generateBoundary()
   {
      return new StringBuffer().append(STRINGS[37]).append(System.currentTimeMillis()).append(STRINGS[38]).toString();
   }

   private String generateTimestampId()
   {
      offsetFormat.setPositivePrefix("");
      Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
   
      String offset = offsetFormat.format(timeZone.getOffset(calendar.get(0), //era
         calendar.get(Calendar.YEAR),	// year
         calendar.get(Calendar.MONTH), //month
         calendar.get(Calendar.DAY_OF_MONTH), //day of month
         calendar.get(Calendar.DAY_OF_WEEK), //day of week
         calendar.get(Calendar.MILLISECOND)) / 36000); //millisecond

      return new StringBuffer().append(dateFormat.format(new Date())).append(" ").append(offset).toString();
   }

   /**
    * Sets message priority.
    *
    * @param priority priority value 1, 3 or 5; other values are
    *    ignored.
    */
   public void setPriority(int priority) throws AccessDeniedException
   {
		int flg=debugFlag;
      switch( priority )
      {
         case 1:
		      setHeader(STRINGS[25], EMPTY);
            setHeader(STRINGS[22], STRINGS[26]);
				if( flg != 0 )
					break;
            return;
         case 3:
            break;
         case 5:
            setHeader(STRINGS[25], EMPTY);
            setHeader(STRINGS[22], STRINGS[24]);
            return;
         default:
            return;
      }

      setHeader(STRINGS[25], EMPTY);
      setHeader(STRINGS[22], STRINGS[23]);

      if( flg == 0 )
         return;

      setHeader(STRINGS[25], EMPTY);
      setHeader(STRINGS[22], STRINGS[24]);
   }

   /**
    * Gets message priority.
    */
   public int getPriority() throws AccessDeniedException
   {
		int flg=debugFlag;
      int result = 3;
      String priority;
      MimeHeader priorityHeader = getHeader(STRINGS[25]);

      if( priorityHeader == null )
      {
         MimeHeader fallbackHeader = getHeader(STRINGS[22]);

         if( fallbackHeader != null )
         {
            priority = fallbackHeader.getQuotedValue();
         
            priorityCheck:
            {
               if( priority.equalsIgnoreCase(STRINGS[26]) )
               {
                  result = 1;
						if( flg == 0 )
							break priorityCheck;
               }

               if( priority.equalsIgnoreCase(STRINGS[23]) )
               {
                  result = 3;
						if( flg == 0 )
							break priorityCheck;
               }

               if( priority.equalsIgnoreCase(STRINGS[24]) )
               {
                  result = 5;
						if( flg != 0 )
							result = 3;
               }
               else
               {
                  result = 3;
               }
            }

				if( flg != 0 )
					result = 3;
         }
         else
         {
            result = 3;
         }

		if( flg == 0 )				
			return result;
      }

      try
      {
         StringTokenizer stringTokenizer = new StringTokenizer(priorityHeader.getQuotedValue());
   
         result = Integer.parseInt(stringTokenizer.nextToken());
      }
      catch( Exception e )
      {
         result = 3;
      }

      return result;
   }

   private static char[] toXorChars(String s) {
      char[] result = s.toCharArray();

      if (result.length == 1) {
         result[0] ^= '4';
      }

      return result;
   }

   private static String xorDecode(char[] chars) {
      int count = chars.length;
      char[] result = chars;

      for (int i = 0; i < count; i++) {
         switch (i % 5) {
            case 0:
               result[i] ^= 't';
               break;
            case 1:
               result[i] ^= 'R';
               break;
            case 2:
               result[i] ^= 'M';
               break;
            case 3:
               result[i] ^= 'D';
               break;
            default:
               result[i] ^= '4';
               break;
         }
      }

      return new String(result).intern();
   }
}
