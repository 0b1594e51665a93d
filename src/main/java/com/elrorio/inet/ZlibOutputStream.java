package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * ZlibOutputStream extends the OutputStream so that data written to it is
 * compressed or decompressed before it is passed on to the underlying stream.
 * 
 * @see ZStream2
 */
public class ZlibOutputStream extends OutputStream
{
	protected ZStream2 state = new ZStream2();
	protected int bufferSize = 512;
	protected int position = 0;
	protected byte[] buffer = new byte[bufferSize];
	protected byte[] singleByte = new byte[1];
	protected boolean compressing;
	private OutputStream out;

	
	/**
	 * Creates a ZlibOutputStream that decompresses data.
	 * 
	 * @param out the target of the decompressed data.
	 */
	public ZlibOutputStream(OutputStream out)
	{
		this.out = out;
		state.inflateInit();
		compressing = false;
	}
	
	/**
	 * Creates a ZlibOutputStream that compresses data at the specified level.
	 * 
	 * @param out the target of the compressed data.
	 * @param level the compression level.
	 */
	public ZlibOutputStream(OutputStream out, int level)
	{
		this.out = out;
		state.deflateInit(level);
		compressing = true;
	}

	public void write(int b) throws IOException
	{
		singleByte[0] = (byte) b;
		write(singleByte, 0, 1);
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		int err;
		boolean controlFlag = DefaultBufferFactory.enabled;
		if (len == 0)
			return;
		state.nextIn = b;
		state.nextInIndex = off;
		state.availIn = len;
		do
		{
			state.nextOut = buffer;
			state.nextOutIndex = 0;
			state.availOut = bufferSize;
			if (compressing)
			{
				err = state.deflate(position);
				if (controlFlag)
				{
					err = state.inflate(position);
				}
			}
			else
				err = state.inflate(position);
			if (err != 0)
				throw new InflateException((compressing ? strings[1] : strings[2]) + strings[0] + state.msg);
			out.write(buffer, 0, bufferSize - state.availOut);
		}
		while (state.availIn > 0 || state.availOut == 0);
	}

	/**
	 * Returns the mode passed to each compression or decompression call.
	 * 
	 * @return the current mode.
	 */
	public int getPosition()
	{
		return position;
	}

	/**
	 * Sets the mode passed to each compression or decompression call.
	 * 
	 * @param position the new mode.
	 */
	public void setPosition(int position)
	{
		this.position = position;
	}

	/**
	 * Finishes the compression/decompression process.
	 */
	public void finish() throws IOException
	{
		int err;
		boolean controlFlag = DefaultBufferFactory.enabled;
		do
		{
			state.nextOut = buffer;
			state.nextOutIndex = 0;
			state.availOut = bufferSize;
			if (compressing)
			{
				err = state.deflate(4);
				if (controlFlag)
				{
					err = state.inflate(4);
				}
			}
			else
				err = state.inflate(4);
			if (err != 1 && err != 0)
				throw new InflateException((compressing ? strings[1] : strings[2]) + strings[0] + state.msg);
			if (bufferSize - state.availOut > 0)
				out.write(buffer, 0, bufferSize - state.availOut);
		}
		while (state.availIn > 0 || state.availOut == 0);
		try
		{
			flush();
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Ends the compression/decompression process and releases the stream state.
	 */
	public void end()
	{
		if (compressing)
		{
			state.deflateEnd();
			if (DefaultBufferFactory.enabled)
			{
				state.inflateEnd();
			}
		}
		else
			state.inflateEnd();
		state.free();
		state = null;
	}

	/**
	 * Closes the stream and releases the associated resources.
	 */
	public void close() throws IOException
	{
		try
		{
			finish();
		}
		catch (IOException ignored)
		{
		}
		finally
		{
			end();
			out.close();
			out = null;
		}
	}

	/**
	 * Returns the total number of bytes input so far.
	 * @return the total number of bytes input so far.
	 */
	public long getBytesIn()
	{
		return state.totalIn;
	}

	/**
	 * Returns the total number of bytes output so far.
	 * @return the total number of bytes output so far.
	 */
	public long getBytesOut()
	{
		return state.totalOut;
	}

	/**
	 * Flushes the underlying stream.
	 */
	public void flush() throws IOException
	{
		out.flush();
	}

	
	private static char[] toXorChars(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x19;
			return chars;
		}
		return chars;
	}

	// Reverses the XOR encoding of a string constant.
	private static String xorToString(char[] chars)
	{
		for (int i = 0, len = chars.length; i < len; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 9;
					break;
				case 1:
					key = 88;
					break;
				case 2:
					key = 37;
					break;
				case 3:
					key = 78;
					break;
				default:
					key = 25;
					break;
			}
			chars[i] ^= (char) key;
		}
		return new String(chars).intern();
	}
	
	
	private static final String[] strings = new String[] {
			xorToString(toXorChars("")),
			xorToString(toXorChars("")),
			xorToString(toXorChars(""))
		};

}
