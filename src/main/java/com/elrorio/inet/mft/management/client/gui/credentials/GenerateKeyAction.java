/*
 * Creates an OpenPGP secret key ring from the name, description, type and size entered in a
 * KeyGenerationPanel, and adds it to a KeyRingPanel. actionPerformed shows the dialog until
 * createKey succeeds or the user stops. createKey forms the user ID, refuses IDs already present,
 * then calls the RSA or the DSA/ElGamal builder. Each builder makes a signing master key and one
 * encryption subkey from the same provider. The keys are locked with Blowfish under the class's
 * internal passphrase, not under anything the user typed.
 */
package com.elrorio.inet.mft.management.client.gui.credentials;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.jce.spec.ElGamalParameterSpec;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;

public class GenerateKeyAction extends ContextAction {
    
    /**
     * Every generated secret ring is encrypted under this passphrase before it reaches the
     * KeyRingPanel.
     */
    private static final char[] passphrase = decode(prepareChars("")).toCharArray();
    
    private final KeyRingPanel manager;
    private final Logger logger;
    
    private static final String[] strings = {decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars(""))};

   public GenerateKeyAction(EventContext context, KeyRingPanel manager) {
      super(context, strings[6], strings[8]);
      Assert.notNull(manager);
      this.manager = manager;
      logger = Logger.getLogger(strings[7]);
   }
   
   public void actionPerformed(ActionEvent actionEvent) {
      KeyGenerationPanel keyGenerationPanel = new KeyGenerationPanel(context);
      StandardDialog dialog = new StandardDialog(null, new StringResource(context, strings[5]).toString(), keyGenerationPanel, context);
      
      // False from createKey leaves the filled panel open for another try. Only success or a false
      // confirm ends the loop.
      while (dialog.confirm()) {
         
         boolean created = createKey(keyGenerationPanel.getName(),
               keyGenerationPanel.getDescription(),
               keyGenerationPanel.getKeyType(),
               keyGenerationPanel.getKeySize());
         
         if (created) {
            return;
         }
      }
   }
   
   private boolean createKey(String name, String description, String type, int keySize) {
      try {
         // The ID is the name alone when the description is empty; otherwise it is the name,
         // strings[3] and the description. The same string is the ring's key in the KeyRingPanel.
         // A null description throws here and ends in the catch below.
         String id = description.length() > 0 ? name + strings[3] + description + "" : name;
         // Duplicates are rejected before any key is generated. showFailure names the clashing ID,
         // and false keeps the dialog open.
         if (manager.hasKeyRing(id)) {
            showFailure(id);
            return false;
         }
         
         PGPSecretKeyRing secretKeyRing = generateKeyRing(type, keySize, id);
         manager.addSecretKeyRing(id, secretKeyRing);
         return true;
      }
      catch (Exception e) {
         logger.log(Level.WARNING, strings[2], e);
         new Notification(context, strings[1], strings[0]).show(e.getMessage());
         return false;
      }
   }
   
   private PGPSecretKeyRing generateKeyRing(String type, int keySize, String id) throws Exception {
      // Every type not equal to strings[10], ignoring case, takes the DSA/ElGamal path.
      if (type.equalsIgnoreCase(strings[10])) {
         return generateRsaKeyRing(keySize, id);
      }
      else {
         return generateElGamalKeyRing(keySize, id);
      }
   }
   
   private PGPSecretKeyRing generateRsaKeyRing(int keySize, String id) throws Exception {
      
      // One timestamp is shared by the master key and the subkey, so both carry the same creation
      // time.
      Date date = new Date();
      String provider = strings[4];
      
      PGPKeyPair rsaKeyPair = new PGPKeyPair(PGPPublicKey.RSA_SIGN,
            generateKeyPair(strings[10], null, keySize), date, provider);
      
      SecureRandom random = new SecureRandom();
      
      // The RSA signing master key certifies the user ID. The subkey added next is a second RSA
      // pair of the same size, marked for encryption.
      PGPKeyRingGenerator ringGenerator = new PGPKeyRingGenerator(PGPSignature.DEFAULT_CERTIFICATION, rsaKeyPair,
            id, SymmetricKeyAlgorithmTags.BLOWFISH, passphrase, true, null, null, random, provider);
      
      ringGenerator.addSubKey(new PGPKeyPair(PGPPublicKey.RSA_ENCRYPT,
            generateKeyPair(strings[10], null, keySize), date, provider));
      
      return ringGenerator.generateSecretKeyRing();
   }
   
   private PGPSecretKeyRing generateElGamalKeyRing(int keySize, String id) throws Exception {
      
      Date date = new Date();
      String provider = strings[4];
      
      // keySize applies only to the DSA master. The ElGamal subkey takes its size from the fixed
      // group built in generateElGamalSubKey.
      PGPKeyPair dsaKeyPair = new PGPKeyPair(PGPPublicKey.DSA,
            generateKeyPair(strings[14], null, keySize), date, provider);
      
      SecureRandom random = new SecureRandom();
      
      PGPKeyRingGenerator ringGenerator = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, dsaKeyPair,
            id, SymmetricKeyAlgorithmTags.BLOWFISH, passphrase, true, null, null, random, provider);
      
      ringGenerator.addSubKey(generateElGamalSubKey(date, provider));
      
      return ringGenerator.generateSecretKeyRing();
   }
   
   private PGPKeyPair generateElGamalSubKey(Date date, String provider) throws Exception {
      // g and p are parsed as hexadecimal from the strings table, so every ElGamal subkey made
      // here uses the same group. The size argument 0 keeps generateKeyPair from initializing with
      // a plain size after the spec.
      BigInteger g = new BigInteger(strings[13], 16);
      BigInteger p = new BigInteger(strings[12], 16);
      
      ElGamalParameterSpec elParams = new ElGamalParameterSpec(p, g);
      KeyPair kp = generateKeyPair(strings[11], elParams, 0);
      return new PGPKeyPair(PGPPublicKey.ELGAMAL_ENCRYPT, kp, date, provider);
   }
   
   /**
    * Initializes with the parameter spec when one is given, and with keySize when it is non-zero.
    * Every caller here passes exactly one of them, and the provider is always strings[4].
    */
   private KeyPair generateKeyPair(String algorithm, AlgorithmParameterSpec parameterSpec, int keySize) throws Exception {
      KeyPairGenerator keyGen = KeyPairGenerator.getInstance(algorithm, strings[4]);
      if (parameterSpec != null) {
         keyGen.initialize(parameterSpec);
      }
      if (keySize != 0) {
         keyGen.initialize(keySize);
      }
      return keyGen.generateKeyPair();
   }
   
   /**
    * Shows the duplicate ID in a notification built from strings[1] and strings[9].
    */
   private void showFailure(String id) {
      new Notification(context, strings[1], strings[9]).show(id);
   }
   /**
    * XORs a one-character input with 0x42; empty or longer inputs pass unchanged to decode.
    */
   private static char[] prepareChars(String code)
   {
     char[] data = code.toCharArray();
     if (data.length == 1) {
       data[0] = (char)(data[0] ^ 0x42);
     }
     return data;
   }
   
   // XORs every character with a key that cycles over five values
   private static String decode(char[] data)
   {
     // Index 9 takes 9 % 5 = 4, so the default key 66.
     for (int i = 0; i < data.length; i++)
     {
       int key;
       switch (i % 5) {
         case 0:
           key = 102;
           break;
         case 1:
           key = 125;
           break;
         case 2:
           key = 105;
           break;
         case 3:
           key = 6;
           break;
         default:
           key = 66;
           break;
       }
       data[i] = (char)(data[i] ^ key);
     } 
     return new String(data).intern();
   }
}
