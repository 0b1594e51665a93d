/*
 * Handles data requests on each connection. On a source event it binds itself to the session under
 * a class resolved by name and registers three binary codecs. For each DataBlock it dispatches a
 * ByteDataEvent built from the block's data and reads the requested offset and length from the
 * VfsTransferStream it gets back. It then replies with the data, with status 1 when the read
 * returns null, or with status 4 on any throw. The block is marked handled in every case.
 */
package com.elrorio.inet;

public class RequestDispatcher2 extends BaseAccountHandler implements ProtocolEventHandler
{
    /**
     * Static, so every connection registers the same three codec instances.
     */
    private static final MessageCodec5[] handlers = new MessageCodec5[] { new FileDataSerializer(), new BytesPacketCodec(), new ConnectionMessageCodec() };

    private static final String strings = xorDecode(toXorChars(""));
    static Class cachedClass;

    public void handle(SourceEvent event)
    {
        Session transport = event.getConnection();
        // Resolved once and cached in the static field; later connections reuse it.
        transport.bind(cachedClass == null ? (cachedClass = classForName(strings)) : cachedClass, this);
        registerAll(transport, handlers);
    }

    public void onResponse(DataBlock block)
    {
        Session transport = block.getConnection();
        try
        {
            // If the response is not a VfsTransferStream, the cast below throws
            // ClassCastException; a null response makes stream.read throw NullPointerException.
            // Both end in the error reply.
            Object re = new ByteDataEvent(transport, block.getData()).dispatchHandlers().getResponse();
            VfsTransferStream stream = (VfsTransferStream) re;
            byte[] data = stream.read(block.getOffset(), block.getLength());
            // A null read is answered with an ack (status 1) instead of a data frame.
            if (data != null)
            {
                sendData(transport, block.getId(), data);
            }
            else
            {
                sendAck(transport, block.getId());
            }
        }
        catch (Throwable e)
        {
            // Catching Throwable means an Error from the handlers or the read also produces an
            // error reply instead of propagating.
            sendError(transport, block.getId());
        }
        finally
        {
            // Runs even if a send throws, so the block is always marked handled.
            block.setHandled();
        }
    }

    /**
     * Protected, so a subclass can change how replies go out. The three senders differ only in
     * message type and status code.
     */
    protected void sendData(Session transport, long id, byte[] data)
    {
        new HexDataEvent(transport, id, data).send();
    }

    protected void sendAck(Session transport, long id)
    {
        new StatusMessage(transport, id, 1).send();
    }

    protected void sendError(Session transport, long id)
    {
        new StatusMessage(transport, id, 4).send();
    }
    
    static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	private static char[] toXorChars(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x5b;
			return chars;
		}
		return chars;
	}

	// Reverses the XOR encoding of a string constant.
	private static String xorDecode(char[] chars)
	{
		for (int i = 0, len = chars.length; i < len; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 111;
					break;
				case 1:
					key = 1;
					break;
				case 2:
					key = 3;
					break;
				case 3:
					key = 14;
					break;
				default:
					key = 91;
					break;
			}
			chars[i] ^= (char) key;
		}
		return new String(chars).intern();
	}
}
