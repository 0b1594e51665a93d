/*
 * Uploads one local file into a remote directory over the connection from createFtp, and repeats
 * the whole attempt up to retryLimit more times. Each attempt clears buffers, changes to
 * remoteDirectory, applies the transfer mode, uploads (resuming on later attempts), optionally
 * verifies, then sets resultMessage and returns. The connection is aborted after every attempt,
 * and its log stream is closed once, after the loop ends. The message parts and descriptor labels
 * are built at class init by passing each literal through toChars and then decode.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.listing.ConnectionHandler;
import com.elrorio.inet.listing.FtpClientException;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class FtpFileUploadAction extends AbstractFtpAction {
	private static final String DESCRIPTION;
	
	static {
		String[] values = new String[ 3 ];
		DESCRIPTION = decode( toChars( "" ) );
		values[ 0 ] = decode( toChars( "" ) );
		values[ 1 ] = decode( toChars( "" ) );
		values[ 2 ] = decode( toChars( "" ) );
		strings = values;
	}
	
	/**
	 * One array is shared by all instances and returned as-is by getPropertyDescriptors, so every
	 * caller sees the same descriptors.
	 */
	private static final PropertyDescriptor[] DESCRIPTORS = {
		new PropertyDescriptor( decode( toChars( "" ) ), true ),
		new PropertyDescriptor( decode( toChars( "" ) ), true, new IntegerField( 21, 1, 65535, 1 ) ),
		new PropertyDescriptor( decode( toChars( "" ) ), true ),
		new PropertyDescriptor( decode( toChars( "" ) ), true, new PasswordField() ),
		new PropertyDescriptor( decode( toChars( "" ) ), true, new FileField() ),
		new PropertyDescriptor( decode( toChars( "" ) ), true ),
		new PropertyDescriptor( decode( toChars( "" ) ), false, new ChoiceField( new String[] { decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ) } ) ),
		new PropertyDescriptor( decode( toChars( "" ) ), true, new BooleanField( false ) ),
		new PropertyDescriptor( decode( toChars( "" ) ), true, ChoiceField.createRangeChoice( 0, 9 ) ),
		new PropertyDescriptor( decode( toChars( "" ) ), false, new FileField() ),
		LOG_ACTION_DESCRIPTOR
	};
	
	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	public String getDescription() {
		return DESCRIPTION;
	}
	
	private String localFile;
	private String remoteDirectory;
	private boolean performChecksum;
	private int retryLimit;

	public String getLocalFile() {
		return localFile;
	}

	public void setLocalFile( String localFile ) {
		this.localFile = localFile;
	}

	public String getRemoteDirectory() {
		return remoteDirectory;
	}

	public void setRemoteDirectory( String remoteDirectory ) {
		this.remoteDirectory = remoteDirectory;
	}

	public boolean getPerformChecksum() {
		return performChecksum;
	}

	public void setPerformChecksum( boolean performChecksum ) {
		this.performChecksum = performChecksum;
	}

	public int getRetryLimit() {
		return retryLimit;
	}

	public void setRetryLimit( int retryLimit ) {
		this.retryLimit = retryLimit;
	}

	/**
	 * Runs retryLimit + 1 attempts: with retryLimit 2, attempts x = 0, 1 and 2 run, failures at x
	 * = 0 and 1 are swallowed, and the exception from x = 2 is rethrown. A negative retryLimit
	 * runs no attempt and leaves resultMessage unchanged.
	 */
	protected void execute() throws Exception {
		ConnectionHandler ftp = createFtp();
		try {
			for ( int x = 0; x <= retryLimit; x++ ) {
				try {
					ftp.clearBuffers();
					ftp.changeDirectory( remoteDirectory );
					setTransferMode( ftp );
					
					File file = new File( localFile );
					uploadFile( ftp, file, x );
					checkIntegrity( ftp, file );
					resultMessage = strings[ 1 ] + localFile + strings[ 0 ];
					return;
				} catch ( Exception e ) {
					if ( x == retryLimit ) {
						throw e;
					}
				} finally {
					// abort is called once per attempt, whether the attempt returned or threw.
					ftp.abort();
				}
			}
		} finally {
			// Closed only after the retry loop, so every attempt writes to the same log stream.
			IOTools.close( ftp.getLogStream() );
		}
	}

	/**
	 * num is the attempt index, and attempt 0 always does a full upload. Later attempts ask the
	 * server for the size of the remote file with the same name and resume from that offset. Any
	 * failure in getSize or resumeUpload falls back to uploadFileDefault.
	 */
	private void uploadFile( ConnectionHandler ftp, File file, int num ) throws FtpClientException {
		// on a retry, try to resume the partial upload first
		if ( num > 0 ) {
			try {
				ftp.resumeUpload( file, ftp.getSize( file.getName() ) );
				return;
			} catch ( Exception e ) { }
		}
		ftp.uploadFileDefault( file );
	}

	/**
	 * Verification runs only when performChecksum is set and the server reports the entry named by
	 * strings[2] as existing. An exception from verifyFile fails the attempt and goes to the retry
	 * loop.
	 */
	private void checkIntegrity( ConnectionHandler ftp, File file ) throws FtpClientException {
		if ( performChecksum && ftp.exists( strings[ 2 ] ) ) {
			ftp.verifyFile( file, file.getName() );
		}
	}
	/**
	 * Assigned in the static block. [1] and [0] wrap localFile in resultMessage, and [2] is the
	 * name checked before verification.
	 */
	private static final String[] strings; 

	// decodes the XOR-encoded string constants
	private static char[] toChars( String s ) {
		char[] chars = s.toCharArray();
		// A one-character input gets this extra XOR before decode applies its per-position keys.
		if ( chars.length == 1 ) {
			chars[ 0 ] ^= 0x3f;
		}
		return chars;
	}

	private static String decode( char[] chars ) {
		// Each char is XORed in place with one of five keys chosen by i % 5, so the key sequence
		// repeats every five chars. The interned result lets equal strings share one instance.
		for ( int i = 0; i < chars.length; i++ ) {
			int key;
			switch ( i % 5 ) {
				case 0:
					key = 86;
					break;
				case 1:
					key = 55;
					break;
				case 2:
					key = 78;
					break;
				case 3:
					key = 100;
					break;
				default:
					key = 63;
					break;
			}
			chars[ i ] = ( char ) ( chars[ i ] ^ key );
		}
		return new String( chars ).intern();
	}
}
