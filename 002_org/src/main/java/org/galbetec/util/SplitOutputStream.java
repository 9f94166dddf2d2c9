/*
 * Sends every single byte, byte array, flush and close to two streams in turn, first stream1 and
 * then stream2. Each call locks only one stream at a time, using the stream object itself as the
 * monitor.
 */
package org.galbetec.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Double output stream.
 * It duplicates characters to 2 output streams
 */
public class SplitOutputStream extends OutputStream
{
   private OutputStream stream1;
   private OutputStream stream2;

   /**
    * Constructeur
    * @param stream1 Output stream
    * @param stream2 Output stream
    */
   public SplitOutputStream( OutputStream stream1, OutputStream stream2 )
   {
      // Both streams are stored as given. A null one fails only at the first call that locks it.
      this.stream1 = stream1;
      this.stream2 = stream2;
   }

   @Override
   public void write(int b) throws IOException
   {
      // If stream1 throws, the exception leaves before stream2 is written, so the two outputs can
      // differ.
      synchronized (stream1)
      {
         stream1.write(b);
      }
      synchronized (stream2)
      {
         stream2.write(b);
      }
   }
	
   @Override
   public void write(byte b[]) throws IOException
   {
      synchronized (stream1)
      {
         stream1.write(b);
      }
      synchronized (stream2)
      {
         stream2.write(b);
      }
   }

   @Override
   public void write(byte b[], int off, int len) throws IOException
   {
      synchronized (stream1)
      {
         // off and len are passed unchanged, so both streams receive the same slice.
         stream1.write(b,off,len);
      }
      synchronized (stream2)
      {
         stream2.write(b,off,len);
      }
   }

   @Override
   public void flush() throws IOException
   {
      synchronized (stream1)
      {
         stream1.flush();
      }
      synchronized (stream2)
      {
         stream2.flush();
      }
   }

   @Override
   public void close() throws IOException
   {
      synchronized (stream1)
      {
         // A failure closing stream1 leaves stream2 open.
         stream1.close();
      }
      synchronized (stream2)
      {
         stream2.close();
      }
	}
}
