/*
 * Output stream that runs written bytes through a ZStream2 state and forwards the output to a
 * wrapped stream. The one-argument constructor inflates and the leveled one deflates. write and
 * finish both drain output through one 512-byte buffer. When DefaultBufferFactory.enabled is set
 * in deflate mode, each deflate call is followed by an inflate call on the same state, and the
 * inflate result is the one checked. close runs finish, release, then closes the wrapped stream.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

class ZStreamOutput extends OutputStream 
{

 		protected ZStream2 state=new ZStream2();
        /**
         * buffer is allocated from this value at construction, and each pass offers bufferSize
         * bytes of output space, so the two must stay equal.
         */
        protected int bufferSize=512;
        /**
         * Only setCount changes this. write passes it as the argument to deflate or inflate.
         */
        protected int bytesWritten=0;
        protected byte[] buffer=new byte[bufferSize];
        protected byte[] singleByte=new byte[1];
        /**
         * Selects deflate or inflate in write, finish and release, and picks the error-message
         * prefix.
         */
        protected boolean compressing;

		private OutputStream out;
  		/**
  		 * Index 2 prefixes deflate errors, index 0 prefixes inflate errors, and index 1 joins the
  		 * prefix to state.msg.
  		 */
  		private static final String[] lookupStrings={unmaskString(maskChars("")),unmaskString(maskChars("")),unmaskString(maskChars(""))};

  		
		public ZStreamOutput(OutputStream out)
		{
			this.out=out;
			this.state.inflateInit();
			this.compressing=false;
		}

 		public ZStreamOutput(OutputStream out,int level)
		{
			this.out=out;
			state.deflateInit(level);
			this.compressing=true;
  		}

        public void write(int b) throws IOException
        {
			singleByte[0]=(byte)b;
			write(singleByte,0,1);
        }

        public void write(byte[] buffer,int offset,int length) throws IOException {
          boolean enabled=DefaultBufferFactory.enabled;
          int err;
          // An empty write returns before touching the state, so it never triggers a call to
          // deflate or inflate.
          if(length==0) return;
          
          // The state reads straight from the caller's array, so its contents must stay unchanged
          // until write returns.
          state.nextIn=buffer;
          state.nextInIndex=offset;
          state.availIn=length;
          
          // Each pass resets the output window to the whole buffer. The loop repeats while input
          // remains or while the last pass filled the buffer completely (availOut 0), since more
          // output may still be pending.
          do {
            state.nextOut=this.buffer;
            state.nextOutIndex=0;
            state.availOut=bufferSize;
            
            if(this.compressing)
            {
              err=state.deflate(bytesWritten);
              if(enabled)
              {
            	  err=state.inflate(bytesWritten);
              }
            }
            else
              err=state.inflate(bytesWritten);

            // In write, any nonzero result is an error.
            if(err!=0){
              throw new ZipException((compressing?lookupStrings[2]:lookupStrings[0]) + lookupStrings[1] + state.msg);
            }
            // Produced bytes equal bufferSize minus availOut. For example, if 112 bytes of space
            // are left, 400 bytes are written.
            out.write(this.buffer,0,bufferSize-state.availOut);
          }
          while(state.availIn>0 || state.availOut==0);
        }

        public int getCount() { return this.bytesWritten; }
		public void setCount(int setCount) { this.bytesWritten=setCount; }

		public void finish() throws IOException
        {
          boolean enabled=DefaultBufferFactory.enabled;
          int err;
          do {
            state.nextOut=this.buffer; 
            state.nextOutIndex=0; 
            state.availOut=bufferSize;
            // flush mode 4 finishes the stream
            if(this.compressing)
            {
              err=state.deflate(4);
              if(enabled) err=state.inflate(4);
            }
            else err=state.inflate(4);
            
            // finish accepts both 0 and 1. Any other result throws.
            if(err!=1 && err!=0)
            {
            	throw new ZipException((compressing?lookupStrings[2]:lookupStrings[0]) + lookupStrings[1] + state.msg);
            }
            
            if(bufferSize-state.availOut>0){
              out.write(this.buffer,0,bufferSize-state.availOut);
            }
          }
          while(state.availIn>0 || state.availOut==0);
        
          // Flush failures are ignored here, so finish still returns normally.
          try 
          {
            this.flush();
          }
          catch (IOException flushException) {}

        }

		/**
		 * Frees the state and sets it to null. After this, write, finish, getTotalIn and
		 * getTotalOut would throw NullPointerException.
		 */
		public void release()
        {
          if(this.compressing)
          {
        	  state.deflateEnd();
              if(DefaultBufferFactory.enabled) state.inflateEnd();
          }
          else state.inflateEnd();

		  
          state.free();
          state=null;
        }

		/**
		 * Errors from finish are swallowed. The finally block makes sure release and closing the
		 * wrapped stream still happen, in that order.
		 */
		public void close() throws IOException
        {
        	try 
        	{
                finish();
			} catch (IOException e) {}
        	finally 
        	{
            	release();
            	out.close();
            	out=null;
			}
        }

        public long getTotalIn() { return state.totalIn; }
		public long getTotalOut() { return state.totalOut; }
        public void flush() throws IOException { out.flush(); }

        private static char[] maskChars(String s)
        {
            char ac[] = s.toCharArray();
            if(ac.length==1)
            ac[0]^=39;
            return ac;
        }

        /**
         * XORs each char in place with keys cycling by index mod 5 through 106, 27, 114, 55 and
         * 39, then interns the result.
         */
        private static String unmaskString(char ac[])
        {
            int i=ac.length;
            char ac1[] = ac;
            for(int j=0;i>j;j++)
            {
                char ac2[] = ac1;
                int k = j;
                char c = ac2[k];
                int l=0;
                switch(j%5)
                {
                case 0: // '\0'
                    l=106;
                    break;

                case 1: // '\001'
                    l=27;
                    break;

                case 2: // '\002'
                    l=114;
                    break;

                case 3: // '\003'
                    l=55;
                    break;

                default:
                    l=39;
                    break;
                }
                ac2[k]=(char)(c^l);
            }

            return (new String(ac1)).intern();
        }
}
