/*
 * Holds the settings for one remote connection: host, user name, password, remote directory, an
 * optional local file, a protocol constant and an optional port. createConnection turns these
 * settings into a FileClientApi session whose class depends on the protocol. getEffectivePort
 * works out the port that applies when none was set. A port of -1 means no port was chosen, and
 * both methods test for it. Protocol names come from a string table built once when the class
 * loads.
 */
package com.elrorio;

import com.elrorio.inet.io.ConnectionOptions;
import com.elrorio.util.event.Event;

import java.io.File;

public class ConnectionProfile {
    String host;
   
    String username;
   
    String password;
   
    String directory;
   
    File localFile = null;
   
    /**
     * -1 means no port was set; createConnection then makes no setPort call, and getEffectivePort
     * substitutes a protocol default.
     */
    int port = -1;
   
    public static final int PROTOCOL_FTP = 0;
    public static final int PROTOCOL_FTPS = 1;
    public static final int PROTOCOL_SFTP = 2;
    public static final int PROTOCOL_HTTP = 3;
   
    /**
     * Only the four PROTOCOL_ values are handled by name; any other value is treated like
     * PROTOCOL_FTP by getProtocolName and createConnection, and gets 21 from getEffectivePort.
     */
    int protocol = PROTOCOL_FTP;
   
    public ConnectionProfile(String host, String username, String password) {
        // Passes an empty directory rather than null, so a profile built this way can later go
        // through the copy constructor.
        this(host, username, password, "");
    }// end constructor
   
    public ConnectionProfile(String host, String username, String password, String directory) {
        this.host = host;
        this.username = username;
        this.password = password;
        this.directory = directory;
       
    }// end constructor
   
    /**
     * Copies every field; the strings are copied with new String, so host, username, password and
     * directory must not be null or a NullPointerException is thrown, while localFile is shared
     * with the source.
     */
    public ConnectionProfile(ConnectionProfile connectionProfile)
    {
        boolean flag = FileTransferClient.flag;
        this.host = new String(connectionProfile.host);
        this.username = new String(connectionProfile.username);
        this.password = new String(connectionProfile.password);
        this.directory = new String(connectionProfile.directory);
        this.localFile = connectionProfile.localFile;
        this.protocol = connectionProfile.protocol;
        this.port = connectionProfile.port;
        // When Event.eventToggle is set, copying also sets the shared static
        // FileTransferClient.flag to the inverse of the value read before the copy.
        if (Event.eventToggle) {
            FileTransferClient.flag = !flag;
        }
    }
   
    public void setLocalFile(File localFile) {
        this.localFile = localFile;
    }
   
    public String getHost() {
        return host;
    }
   
    public String getUsername() {
        return username;
    }
   
    public String getPassword() {
        return password;
    }
   
    public File getLocalFile() {
        return localFile;
    }
   
    public String getDirectory() {
        return directory;
    }
   
    public void setDirectory(String directory) {
        this.directory = directory;
    }
   
    public int getProtocol() {
        return protocol;
    }

    public String getProtocolName() {
        // The table index differs from the constant's value, and an unknown protocol gets the same
        // entry as PROTOCOL_FTP.
        switch (protocol) {
        	case PROTOCOL_FTP:
        		return strings[1];
        	case PROTOCOL_HTTP:
        		return strings[3];
        	case PROTOCOL_FTPS:
        		return strings[0];
        	case PROTOCOL_SFTP:
        		return strings[2];
        	default:
        		return strings[1];
        }
    }
    
    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }
   
    public FileClientApi createConnection() throws FtpException
    {
        FileClientApi session = null;
        switch (protocol) {
            case PROTOCOL_FTP:
                session = new ExtendedSession(getHost(), getUsername(), getPassword());
                break;
            case PROTOCOL_FTPS:
                session = new SecureFileClient(getHost(), getUsername(), getPassword());
                break;
            case PROTOCOL_HTTP:
                ConnectionOptions options = new ConnectionOptions(getHost(), getUsername(), getPassword());
                // For HTTP the port goes into the options before FtpClient is built; the generic
                // setPort call below then sets it on the session as well.
                if(port != -1)
                {
                    options.setPort(port);
                }
                session = new FtpClient(options);
                break;
            case PROTOCOL_SFTP:
                session = new FileClient(getHost(), getUsername(), getPassword());
                break;
            default:
                session = new ExtendedSession(getHost(), getUsername(), getPassword());
                break;
        }
        
        //set the user port if provided
        if(port != -1)
        {
            // Applied after construction so every session type gets the chosen port, whichever
            // branch built it.
            session.setPort(port);
        }
        
        return session;
    }// end createConnection()
    
    public int getEffectivePort()
    {
        int effectivePort = port;
        
        switch(port)
        {
            // Example: with port -1, PROTOCOL_FTPS gives 990, PROTOCOL_HTTP gives 22, and
            // PROTOCOL_FTP, PROTOCOL_SFTP or an unknown protocol give 21; a port set to 2121 is
            // returned as 2121 whatever the protocol.
            case -1:
                //-1 is the default value, so set to one of the protocol defaults
                //(21 for any protocol not listed below)
                effectivePort = 21;
                if(getProtocol() == PROTOCOL_FTP)
                {
                    effectivePort = 21;
                }
                if(getProtocol() == PROTOCOL_HTTP)
                {
                    effectivePort = 22;
                }
                if(getProtocol() == PROTOCOL_FTPS)
                {
                	effectivePort = 990;
                }
                if(getProtocol() == PROTOCOL_SFTP)
                {
                	effectivePort = 21;
                }
                break;
            default:
                //the user must have set it to something
                effectivePort = port;
                break;
        }// end switch
        
        return effectivePort;
    }// end getEffectivePort()
   
    public void setPort(int port)
    {
        this.port = port;
    }// end setPort()
    
   /**
    * Built once at class load; getProtocolName reads entries 0 to 3, so the array must keep at
    * least four entries in this order.
    */
   private static final String strings[] = {
	   decryptString(decodeChars("")),
	   decryptString(decodeChars("")),
	   decryptString(decodeChars("")),
	   decryptString(decodeChars("")),
   };
   
   private static char[] decodeChars(String string)
   {
         char chars[] = string.toCharArray();
         // Only a one-character input is changed here, by XOR with 106; longer or empty input
         // passes to decryptString untouched.
         if (chars.length == 1) { chars[0] ^= 106; }
         return chars;
    }
   
    private static String decryptString(char chars[])
    {
        int count = chars.length;
        
        // decrypt the char[]
        for (int i = 0; i < count; i++)
        {
            // Each character is XORed with one of five values chosen by its index modulo 5, so
            // characters 0, 5 and 10 share one value; the result is interned.
            switch ((i % 5))
            {
                case 0:
                    chars[i] ^= ((char)(75));
                    break;
                case 1:
                    chars[i] ^= ((char)(93));
                    break;
                case 2:
                    chars[i] ^= ((char)(27));
                    break;
                case 3:
                    chars[i] ^= ((char)(63));
                    break;
                default:
                    chars[i] ^= ((char)(106));
                    break;
            }
            
        }
        
        // return the String
        return new String(chars).intern();
    }
   
}// end ConnectionProfile
