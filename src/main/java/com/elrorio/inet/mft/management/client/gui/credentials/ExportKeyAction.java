/*
 * Writes the key ring selected in a KeyRingPanel to ASCII-armored files named in a
 * CredentialsPanel dialog. actionPerformed takes the ring from the selected PublicKeyItem or
 * SecretKeyItem and shows the dialog again until saveKey succeeds or the user stops. A secret ring
 * gives two files: its secret keys, re-encrypted from the class's internal passphrase to the
 * user's password, and a public ring rebuilt from those keys. A public ring is encoded as it is.
 * An empty path skips its file, and canWriteTo asks before an existing file is replaced.
 */
package com.elrorio.inet.mft.management.client.gui.credentials;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;

public class ExportKeyAction extends ContextAction {
    
    /**
     * Passphrase that guards the secret rings held by the KeyRingPanel. It is needed to re-encrypt
     * them for export or to unlock their private keys.
     */
    private static final char[] passphrase = decode(prepareChars("")).toCharArray();
    
    private final KeyRingPanel manager;
    private final Logger logger;
    
    private static final String[] strings = {decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars(""))};

   public ExportKeyAction(EventContext context, KeyRingPanel manager) {
      super(context, strings[6], strings[5]);
      Assert.notNull(manager);
      this.manager = manager;
      logger = Logger.getLogger(strings[4]);
   }
   
   public void actionPerformed(ActionEvent actionEvent) {
      // Either a PGPPublicKeyRing or a PGPSecretKeyRing, or null when no key item is selected.
      Object keyRing = selectedKey();
      if (keyRing == null) {
         return;
      }
      // The flag tells whether the ring is secret. saveKey uses the key path and password only in
      // that case.
      CredentialsPanel credentialsPanel = new CredentialsPanel(context, keyRing instanceof PGPSecretKeyRing);
      StandardDialog dialog = new StandardDialog(null, new StringResource(context, strings[3]).toString(), credentialsPanel, context);
      
      // A failed save shows the same panel again so the paths can be changed. The loop ends only
      // on a successful save or when confirm returns false.
      while (dialog.confirm()) {
         if (saveKey(keyRing, credentialsPanel.getKeyPath(), credentialsPanel.getPassword(), credentialsPanel.getCertPath())) {
            return;
         }
      }
   }
   
   private Object selectedKey() {
      JPanel selected = manager.getSelectedPanel();
      if (selected instanceof PublicKeyItem) {
         return ((PublicKeyItem) selected).getKeyRing();
      }
      else if (selected instanceof SecretKeyItem) {
         return ((SecretKeyItem) selected).getKeyRing();
      }
      return null;
   }
   
   private boolean saveKey(Object keyRing, String keyFile, char[] password, String certFile) {
      // The && short-circuits, so no certificate is written if the secret key file fails. Any
      // other ring is cast to PGPPublicKeyRing, which holds because selectedKey returns only these
      // two types.
      if (keyRing instanceof PGPSecretKeyRing) {
         PGPSecretKeyRing secretKeyRing = (PGPSecretKeyRing) keyRing;
         return exportSecretKey(secretKeyRing, keyFile, password) && exportPublicKeyRing(secretKeyRing, certFile);
      }
      else {
         PGPPublicKeyRing publicKeyRing = (PGPPublicKeyRing) keyRing;
         return exportPublicKey(publicKeyRing, certFile);
      }
   }
   
   private boolean exportSecretKey(PGPSecretKeyRing secretKeyRing, String keyFile, char[] password) {
      if (!StringTools.isValidString(keyFile)) {
         return true; // do not produce any keyFile
      }
      
      FileOutputStream out = null;
      ArmoredOutputStream arm = null;
      try {
         
         // Returning false before any stream is opened makes actionPerformed show the dialog again
         // when the user declines to overwrite.
         if (!canWriteTo(keyFile)) {
            return false;
         }
         
         out = new FileOutputStream(keyFile);
         arm = new ArmoredOutputStream(out);
         // Re-encrypts every secret key from the internal passphrase to the user's password with
         // Blowfish. The result is a new ring held only in the local variable, so the ring in the
         // KeyRingPanel keeps its passphrase.
         secretKeyRing = PGPSecretKeyRing.copyWithNewPassword(secretKeyRing, passphrase, password,
               SymmetricKeyAlgorithmTags.BLOWFISH, new SecureRandom(), strings[2]);
         
         secretKeyRing.encode(arm);
         return true;
      }
      catch (Exception e) {
         logger.log(Level.WARNING, strings[1], e);
         return false;
      }
      finally {
         // The armored stream is closed first so that its trailer is written before the underlying
         // file stream closes.
         IOTools.close(arm);
         IOTools.close(out);
      }
   }
   
   private boolean exportPublicKey(PGPPublicKeyRing publicKeyRing, String certFile) {
      if (!StringTools.isValidString(certFile)) {
         return true; // do not produce any certFile
      }
      
      FileOutputStream out = null;
      ArmoredOutputStream arm = null;
      try {
         
         if (!canWriteTo(certFile)) {
            return false;
         }
         
         out = new FileOutputStream(certFile);
         arm = new ArmoredOutputStream(out);
         
         publicKeyRing.encode(arm);
         return true;
      }
      catch (Exception e) {
         logger.log(Level.WARNING, strings[0], e);
         return false;
      }
      finally {
         IOTools.close(arm);
         IOTools.close(out);
      }
   }
   
   /**
    * Builds a new public ring instead of encoding the stored public keys. The master key is
    * unlocked with the internal passphrase and certified again under its first user ID. Every
    * further secret key is then unlocked and added as a subkey.
    */
   private boolean exportPublicKeyRing(PGPSecretKeyRing secretKeyRing, String certFile) {
      if (!StringTools.isValidString(certFile)) {
         return true; // do not produce any certFile
      }
      
      FileOutputStream out = null;
      ArmoredOutputStream arm = null;
      try {
         
         out = new FileOutputStream(certFile);
         arm = new ArmoredOutputStream(out);
         
         PGPKeyPair keyPair = new PGPKeyPair(secretKeyRing.getPublicKey(),
               secretKeyRing.getSecretKey().extractPrivateKey( passphrase, strings[2]));
         
         // NULL encryption with a null passphrase is given because only generatePublicKeyRing is
         // called on this generator, and no secret ring is produced.
         PGPKeyRingGenerator ringGenerator = new PGPKeyRingGenerator(PGPSignature.DEFAULT_CERTIFICATION,
               keyPair, keyPair.getPublicKey().getUserIDs().next().toString(), SymmetricKeyAlgorithmTags.NULL,
               null, true, null, null, new SecureRandom(), strings[2]);
         
         // The first key from getSecretKeys is the master already held in keyPair, so it is
         // skipped. For example, a ring with a master and two more keys leads to two addSubKey
         // calls.
         boolean masterKey = true;
         for (Iterator iter = secretKeyRing.getSecretKeys(); iter.hasNext(); ) {
            PGPSecretKey secretKey = (PGPSecretKey) iter.next();
            if (masterKey) {
               masterKey = false;
               continue;
            }
            
            ringGenerator.addSubKey(new PGPKeyPair(secretKey.getPublicKey(),
                  secretKey.extractPrivateKey(passphrase, strings[2])));
         }
         
         PGPPublicKeyRing publicKeyRing = ringGenerator.generatePublicKeyRing();
         publicKeyRing.encode(arm);
         return true;
      }
      catch (Exception e) {
         logger.log(Level.WARNING, strings[0], e);
         return false;
      }
      finally {
         IOTools.close(arm);
         IOTools.close(out);
      }
   }
   
   /**
    * True when the file does not exist or the user agrees to overwrite it. The confirmation shows
    * the absolute path.
    */
   private boolean canWriteTo(String file) {
      File f = new File(file);
      return !f.exists() || confirmOverwrite(f.getAbsolutePath());
   }
   
   private boolean confirmOverwrite(String file) {
      return new Confirmation(context, strings[7], strings[8]).show(file);
   }
   /**
    * A one-character input is first XORed with 0x6C; empty or longer inputs pass through unchanged
    * to decode.
    */
   private static char[] prepareChars(String code)
   {
     char[] data = code.toCharArray();
     if (data.length == 1) {
       data[0] = (char)(data[0] ^ 0x6C);
     }
     return data;
   }
   
   // XORs every character with a key that cycles over five values
   private static String decode(char[] data)
   {
     // The position modulo 5 picks the key, so index 6 uses 6 % 5 = 1 and key 35.
     for (int i = 0; i < data.length; i++)
     {
       int key;
       switch (i % 5) {
         case 0:
           key = 42;
           break;
         case 1:
           key = 35;
           break;
         case 2:
           key = 95;
           break;
         case 3:
           key = 48;
           break;
         default:
           key = 108;
           break;
       }
       data[i] = (char)(data[i] ^ key);
     } 
     return new String(data).intern();
   }
}
