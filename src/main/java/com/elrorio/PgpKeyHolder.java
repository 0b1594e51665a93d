package com.elrorio;

import com.elrorio.util.IOTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

class PgpKeyHolder
  implements FileCodec
{
  private final PGPSecretKeyRing secretKeyRing;
  private final char[] passphrase;
  private final PGPPublicKeyRing publicKeyRing;

  public PgpKeyHolder(PGPSecretKeyRing secretKeyRing, char[] passphrase, PGPPublicKeyRing publicKeyRing)
  {
    this.secretKeyRing = secretKeyRing;
    this.passphrase = passphrase;
    this.publicKeyRing = publicKeyRing;
  }

  public void convertFile(File inputFile, File outputFile)
    throws IOException
  {
    FileInputStream inputStream = null;
    FileOutputStream outputStream = null;
    try
    {
      inputStream = new FileInputStream(inputFile);
      outputStream = new FileOutputStream(outputFile);
      convertStream(inputStream, outputStream);
    }
    finally
    {
      IOTools.close(inputStream);
      IOTools.close(outputStream);
    }
  }

  public byte[] convertBytes(byte[] data)
    throws IOException
  {
    ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    convertStream(inputStream, outputStream);
    return outputStream.toByteArray();
  }

  public void convertStream(InputStream in, OutputStream out)
    throws IOException
  {
    PgpVerifyInputStream verifyStream = new PgpVerifyInputStream(in, this.secretKeyRing, this.passphrase, this.publicKeyRing);
    IOTools.copy(verifyStream, out);
    verifyStream.close();
  }
}
