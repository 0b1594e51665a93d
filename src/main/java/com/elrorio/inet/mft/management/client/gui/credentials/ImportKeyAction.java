/*
 * Reads a key file chosen in a KeyFilePanel and stores it in a KeyRingPanel as a secret or public
 * ring. importKey first tries to read the file as a secret ring. If that fails for any reason
 * except a duplicate ID, it tries a public ring. Only when both fail are the two errors logged and
 * a general notice shown. A secret ring is re-encrypted from the user's password to the class's
 * internal passphrase before it is stored, and in both cases the ring is filed under its first
 * user ID.
 */
package com.elrorio.inet.mft.management.client.gui.credentials;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPUtil;

public class ImportKeyAction extends ContextAction {
    
    /**
     * Stored secret rings are re-encrypted under this passphrase, replacing the password the file
     * came with.
     */
    private static final char[] passphrase = decode(prepareChars("")).toCharArray();
    
    private final KeyRingPanel manager;
    private final Logger logger;
    
    private static final String[] strings = {decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars(""))};

   public ImportKeyAction(EventContext context, KeyRingPanel manager) {
      super(context, strings[4], strings[6]);
      Assert.notNull(manager);
      this.manager = manager;
      logger = Logger.getLogger(strings[5]);
   }
   
   public void actionPerformed(ActionEvent actionEvent) {
      KeyFilePanel importKeyFilePanel = new KeyFilePanel(context);
      StandardDialog dialog = new StandardDialog(null, new StringResource(context, strings[7]).toString(), importKeyFilePanel, context);
      
      // A failed import shows the dialog again with the same path and password, until an import
      // succeeds or confirm returns false.
      while (dialog.confirm()) {
         
         boolean imported = importKey(importKeyFilePanel.getPath(),
               importKeyFilePanel.getPassword());
         
         if (imported) {
            return;
         }
      }
   }
   
   private boolean importKey(String keyFile, char[] password) {
      // Gathers the error from each attempt, so both can be logged if neither form can be read.
      List errors = new ArrayList();
      
      try {
         importSecretKey(keyFile, password);
         return true;
      }
      catch (KeyExistsException e) {
         showFailure(e.getMessage());
         return false;
      }
      catch (Exception e) {
         // Any other error, including a password that does not unlock the keys, falls through to
         // the public-ring attempt.
         errors.add(e);
      }
      
      try {
         importPublicKey(keyFile);
         return true;
      }
      catch (KeyExistsException e) {
         showFailure(e.getMessage());
         return false;
      }
      catch (Exception e) {
         errors.add(e);
      }
      
      // Reached only when both attempts failed; each error is logged at INFO and the notice
      // carries no detail.
      logErrors(errors);
      new Notification(context, strings[0], strings[1]).show();
      return false;
   }
   
   private void logErrors(List errors) {
      for (int i = 0, size = errors.size(); i < size; i++) {
         Exception error = (Exception) errors.get(i);
         logger.log(Level.INFO, strings[3], error);
      }
   }
   
   private void importSecretKey(String keyFile, char[] password) throws Exception {
      InputStream is = null;
      try {
         
         is = PGPUtil.getDecoderStream(new FileInputStream(keyFile));
         PGPSecretKeyRing secretKeyRing = new PGPSecretKeyRing(is);
         // The master key's first user ID names the ring. A ring with no user IDs makes next()
         // throw, which counts as a failed attempt.
         String id = (String) secretKeyRing.getSecretKey().getPublicKey().getUserIDs().next();
         
         if (manager.hasKeyRing(id)) {
            throw new KeyExistsException(id, null);
         }
         
         // This step needs the user's password to unlock the keys. The new ring is locked under
         // the internal passphrase before it reaches the KeyRingPanel.
         secretKeyRing = PGPSecretKeyRing.copyWithNewPassword(secretKeyRing, password, passphrase,
               SymmetricKeyAlgorithmTags.BLOWFISH, new SecureRandom(), strings[8]);
         
         manager.addSecretKeyRing(id, secretKeyRing);
      }
      finally {
         // Runs even when parsing throws; is stays null if the file could not be opened.
         IOTools.close(is);
      }
   }
   
   private void importPublicKey(String keyFile) throws Exception {
      InputStream is = null;
      try {
         
         is = PGPUtil.getDecoderStream(new FileInputStream(keyFile));
         PGPPublicKeyRing publicKeyRing = new PGPPublicKeyRing(is);
         // The ID comes from the first user ID of the master public key, the same way as for
         // secret rings, so a duplicate check matches either kind.
         String id = (String) publicKeyRing.getPublicKey().getUserIDs().next();
         
         if (manager.hasKeyRing(id)) {
            throw new KeyExistsException(id, null);
         }
         
         manager.addPublicKeyRing(id, publicKeyRing);
      }
      finally {
         IOTools.close(is);
      }
   }
   
   private void showFailure(String id) {
      new Notification(context, strings[0], strings[2]).show(id);
   }
   /**
    * A one-character input is XORed with 0x17 first; empty or longer inputs are left as they are.
    */
   private static char[] prepareChars(String code)
   {
     char[] data = code.toCharArray();
     if (data.length == 1) {
       data[0] = (char)(data[0] ^ 0x17);
     }
     return data;
   }
   
   // XORs every character with a key that cycles over five values
   private static String decode(char[] data)
   {
     // Index 5 wraps to 5 % 5 = 0 and reuses key 49.
     for (int i = 0; i < data.length; i++)
     {
       int key;
       switch (i % 5) {
         case 0:
           key = 49;
           break;
         case 1:
           key = 110;
           break;
         case 2:
           key = 117;
           break;
         case 3:
           key = 70;
           break;
         default:
           key = 23;
           break;
       }
       data[i] = (char)(data[i] ^ key);
     } 
     return new String(data).intern();
   }
}
