/*
 * Maps configuration strings to the numeric codes that FileTransferClient and ConnectionProfile
 * accept. Synchronization mode goes to setTransferMode, transfer mode to setMode, and connection
 * type to setProtocol. Each comparison calls equals on the constant, so a null or unknown value
 * matches nothing and the setting stays as it was. The constants are decoded at class init through
 * toChars and decode.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.ConnectionProfile;
import com.elrorio.FileTransferClient;

import java.io.PrintStream;

public class FtpSyncTools {
	public static final String SYNC_TIMESTAMP = decode( toChars( "" ) );
	public static final String SYNC_FILESIZE = decode( toChars( "" ) );
	public static final String SYNC_CHECKSUM = decode( toChars( "" ) );
	public static final String AUTO = decode( toChars( "" ) );
	public static final String ASCII = decode( toChars( "" ) );
	public static final String BINARY = decode( toChars( "" ) );
	public static final String FTP_REGULAR = decode( toChars( "" ) );
	public static final String SFTP_SSH = decode( toChars( "" ) );
	public static final String FTP_SSL = decode( toChars( "" ) );
	public static final String FTP_IMPLICIT = decode( toChars( "" ) );
	
	/**
	 * The file-size mode gives code 1, timestamp gives 0 and checksum gives 2. The first match
	 * returns.
	 */
	public static void setSynchronizationMode( FileTransferClient ftp, String synchronizationMode ) {
		if ( SYNC_FILESIZE.equals( synchronizationMode ) ) {
			ftp.setTransferMode( 1 );
			return;
		}
		if ( SYNC_TIMESTAMP.equals( synchronizationMode ) ) {
			ftp.setTransferMode( 0 );
			return;
		}
		if ( SYNC_CHECKSUM.equals( synchronizationMode ) ) {
			ftp.setTransferMode( 2 );
		}
	}

	/**
	 * ASCII gives 1, auto gives 0 and binary gives 2. Any other value leaves the mode unchanged.
	 */
	public static void setTransferMode( FileTransferClient sftp, String transferMode ) {
		if ( ASCII.equals( transferMode ) ) {
			sftp.setMode( 1 );
			return;
		}
		if ( AUTO.equals( transferMode ) ) {
			sftp.setMode( 0 );
			return;
		}
		if ( BINARY.equals( transferMode ) ) {
			sftp.setMode( 2 );
		}
	}

	/**
	 * The four types map to the codes 0, 3, 2 and 1 in the order they are checked, so the check
	 * order does not follow the code order.
	 */
	public static void setConnectionType( ConnectionProfile ftp, String connectionType ) {
		if ( FTP_REGULAR.equals( connectionType ) ) {
			ftp.setProtocol( 0 );
			return;
		}
		if ( SFTP_SSH.equals( connectionType ) ) {
			ftp.setProtocol( 3 );
			return;
		}
		if ( FTP_SSL.equals( connectionType ) ) {
			ftp.setProtocol( 2 );
			return;
		}
		if ( FTP_IMPLICIT.equals( connectionType ) ) {
			ftp.setProtocol( 1 );
		}
	}

	/**
	 * A null stream changes nothing, so it does not switch debug output off once it was on.
	 */
	public static void setDebugStream( FileTransferClient ftp, PrintStream printStream ) {
		if ( printStream != null ) {
			ftp.setDebug( true );
			ftp.setLogStream( printStream );
		}
	}
	
	/**
	 * Only static members are used, so instances are not created.
	 */
	private FtpSyncTools() { }

	// decodes the XOR-encoded string constants
	private static char[] toChars( String s ) {
		char[] chars = s.toCharArray();
		if ( chars.length == 1 ) {
			chars[ 0 ] ^= 0x74;
		}
		return chars;
	}

	/**
	 * Each char is XORed with a key chosen by i % 5 and the result is interned. The equals checks
	 * above compare against these strings.
	 */
	private static String decode( char[] chars ) {
		for ( int i = 0; i < chars.length; i++ ) {
			int key;
			switch ( i % 5 ) {
				case 0:
					key = 117;
					break;
				case 1:
					key = 98;
					break;
				case 2:
					key = 54;
					break;
				case 3:
					key = 1;
					break;
				default:
					key = 116;
					break;
			}
			chars[ i ] = ( char ) ( chars[ i ] ^ key );
		}
		return new String( chars ).intern();
	}
}
