/*
 * Checks a license key by XOR-decoding licenseKey with xorKey, tokenizing the result and expecting
 * exactly four tokens: a user name, a second field, a last-valid timestamp and an expiration
 * timestamp, both in epoch milliseconds. isValid compares the two dates and, when the second field
 * is empty, also compares the expiration with the current time. Every failure is recorded as text
 * in the messages buffer, which getMessages returns. The static label table is built at class
 * load, before any instance field is initialized.
 */
package com.elrorio.util;

import java.util.Date;
import java.util.StringTokenizer;

public class LicenseChecker {
    
    
    /**
     * Reads index 0 of the static table, which already exists when this initializer runs; no
     * method in this class assigns the field again.
     */
    private String licenseKey = decodedLabels[0];    
    private char xorKey     = 'j';
    /**
     * Appended to by every isValid call and never cleared, so a second call on the same object
     * adds its messages after those of the first.
     */
    private StringBuffer messages = new StringBuffer();

    
    /**
     * isValid uses indices 1 to 8 as message fragments and index 9 as the suffix of the short-key
     * case.
     */
    private static final String[] decodedLabels = {decodeString(decodeChars("")),
                   decodeString(decodeChars("")),
                   decodeString(decodeChars("")),
                   decodeString(decodeChars("")),
                   decodeString(decodeChars("")),
                   decodeString(decodeChars("")),
                   decodeString(decodeChars("")),
                   decodeString(decodeChars("")),
                   decodeString(decodeChars("")),
                   decodeString(decodeChars(""))};
    
    public boolean isValid()
    {
        boolean valid = true;
        boolean expired = false;
        String userName = null;
        Date expirationDate = null;
        
        try
        {
            // A nine-character key ending in label 9 is accepted at once, before decryption and
            // every date check.
            if (licenseKey.length() == 9 && licenseKey.endsWith(decodedLabels[9]))
                return true;
            
            String decryptedKey = xorDecrypt(licenseKey, xorKey);
            StringTokenizer st = new StringTokenizer(decryptedKey, "");
            if (st.countTokens() != 4)
            {
                // Any token count other than four marks the key invalid; the generic message at
                // the end then reports it.
                valid = false;
            }
            else
            {
                userName = st.nextToken();
                String userURL = st.nextToken();
                
                try {
                    // A non-numeric timestamp lands in the NumberFormatException handler below,
                    // leaving valid false.
                    Date lastValidDate = new Date(Long.parseLong(st.nextToken()));
                    expirationDate = new Date(Long.parseLong(st.nextToken()));

                    Date currentDate = new Date();
                    
                    if (expirationDate.before(lastValidDate))
                    {
                        valid = false;
                        messages.append(decodedLabels[2] + expirationDate.toString() + decodedLabels[7]);
                    }
                    
                    // with an empty second field the key expires, and its
                    // expiration may lie at most 60 days ahead
                    if (userURL.equals(""))
                    {
                        if (currentDate.after(expirationDate))
                        {
                            expired = true;
                        }
                        else if (expirationDate.getTime() - currentDate.getTime() > 2L*30L*24L*60L*60L*1000L)
                        {
                            valid = false;
                            messages.append(decodedLabels[5] + currentDate.toString() + decodedLabels[6]);
                        }
                        
                    }
                    
                } catch (NumberFormatException nfe) {
                        valid = false;
                }
                
            }
            
        } catch (Exception ex) {
            // Catches anything else, such as a null licenseKey; userName then stays null and the
            // final message shows it as null.
            valid = false;
        }
        
        // expired is set only after expirationDate has been parsed, so expirationDate is non-null
        // here; expiry is reported instead of the generic invalid message.
        if (expired)
        {
            messages.append(decodedLabels[1] + userName + decodedLabels[4]);
            messages.append(expirationDate.toString());
            messages.append(decodedLabels[8]);
            return false;
        }

        if (!valid)
        {
            messages.append(decodedLabels[1] + userName + decodedLabels[3]);
            return false;
        }
        
        return true;        
    }
    
    
    /**
     * Flips each char with the key: 'a' (97) XOR 'j' (106) gives 11, and xorDecrypt turns 11 back
     * into 97, since the two methods do the same thing.
     */
    public String xorEncrypt(String plainText, char encryptionKey)
    {
        char[] plainTextChars = plainText.toCharArray();
        for (int i = 0; i < plainTextChars.length; i++)
        {
            plainTextChars[i] ^= encryptionKey;
        }
        
        return new String(plainTextChars);
    
    }
    
    public String xorDecrypt(String cipherText, char decryptionKey)
    {
        char[] cipherTextChars = cipherText.toCharArray();
        for (int i = 0; i < cipherTextChars.length; i++)
        {
            cipherTextChars[i] ^= decryptionKey;
        }
        
        return new String(cipherTextChars);
    
    }
    
    public String getMessages() {
        return messages.toString();
    }
    
    /**
     * A one-character input is XORed with 75 before decodeString applies its own key to it; longer
     * input passes through unchanged.
     */
    private static char[] decodeChars(String msg) {
        char[] result = msg.toCharArray();
        if (result.length == 1) {
            result[0] ^= 75;
        }
        return result;
    }
    /**
     * XORs each char with one of five constants chosen by index mod 5, changing the passed array
     * in place, and interns the result.
     */
    private static String decodeString(char[] data) {
        for (int i = 0, size = data.length; i < size; i++) {
            switch(i % 5) {
            case 0:
                data[i] ^= 107;
                break;
            case 1:
                data[i] ^= 38;
                break;
            case 2:
                data[i] ^= 64;
                break;
            case 3:
                data[i] ^= 101;
                break;
            case 4:
            default:
                data[i] ^= 75;
            }
        }
        return new String(data).intern();
    }
}
