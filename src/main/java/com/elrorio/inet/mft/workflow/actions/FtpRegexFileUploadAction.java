/*
 * Uploads every file in localDirectory whose name passes a FileRegexFilter built from
 * regularExpression, sending it into remoteDirectory and retrying up to retryLimit more times. The
 * local listing is taken once, before the first attempt, and consumed from the front. Files sent
 * in an earlier attempt are therefore not sent again. Each file is uploaded, resumed from the
 * remote size on later attempts, and optionally verified against its remote copy.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.listing.ConnectionHandler;
import com.elrorio.inet.listing.FtpClientException;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;
import com.elrorio.util.regex.FileRegexFilter;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class FtpRegexFileUploadAction extends AbstractFtpAction {
	private static final String DESCRIPTION;
	
	static {
		String[] values = new String[ 3 ];
		DESCRIPTION = decode( toChars( "" ) );
		values[ 0 ] = decode( toChars( "" ) );
		values[ 1 ] = decode( toChars( "" ) );
		values[ 2 ] = decode( toChars( "" ) );
		strings = values;
	}
	
	private static final PropertyDescriptor[] DESCRIPTORS = {
		new PropertyDescriptor( decode( toChars( "" ) ), true ),
		new PropertyDescriptor( decode( toChars( "" ) ), true, new IntegerField( 21, 1, 65535, 1 ) ),
		new PropertyDescriptor( decode( toChars( "" ) ), true ),
		new PropertyDescriptor( decode( toChars( "" ) ), true, new PasswordField() ),
		new PropertyDescriptor( decode( toChars( "" ) ), true ),
		new PropertyDescriptor( decode( toChars( "" ) ), true, new DirectoryField() ),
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
	
	public String getLocalDirectory() {
		return localDirectory;
	}

	public void setLocalDirectory( String localDirectory ) {
		this.localDirectory = localDirectory;
	}
	
	public void setPerformChecksum( boolean performChecksum ) {
		this.performChecksum = performChecksum;
	}

	public boolean getPerformChecksum() {
		return performChecksum;
	}

	public void setRegularExpression( String regularExpression ) {
		this.regularExpression = regularExpression;
	}
	public String getRegularExpression() {
		return regularExpression;
	}
	
	public void setRemoteDirectory( String remoteDirectory ) {
		this.remoteDirectory = remoteDirectory;
	}
	
	public String getRemoteDirectory() {
		return remoteDirectory;
	}
	
	public void setRetryLimit( int retryLimit ) {
		this.retryLimit = retryLimit;
	}
	
	public int getRetryLimit() {
		return retryLimit;
	}
	
	protected void execute() throws Exception {
		ConnectionHandler ftp = createFtp();
		// Listed outside both try blocks, so a listing failure propagates at once, without a retry
		// and before the log stream is closed.
		List fileList = listFiles();
		try {
			// Runs retryLimit + 1 attempts. Only the last attempt's exception is rethrown, and the
			// earlier ones are dropped.
			for ( int x = 0; x <= retryLimit; x++ ) {
				try {
					ftp.clearBuffers();
					ftp.changeDirectory( remoteDirectory );
					setTransferMode( ftp );
					while ( !fileList.isEmpty() ) {
						// Removing from the front keeps the upload order the same as the order of
						// the array from listFiles.
						File file = (File)fileList.remove( 0 );
						uploadFile( ftp, file, x );
						checkIntegrity( ftp, file );
					}
					resultMessage = strings[ 0 ] + regularExpression + strings[ 1 ];
					return;
				} catch ( Exception e ) {
					if ( x == retryLimit ) {
						throw e;
					}
				} finally {
					ftp.abort();
				}
			}
		} finally {
			IOTools.close( ftp.getLogStream() );
		}
	}

	/**
	 * Copied into a LinkedList because the list from Arrays.asList has a fixed size and would
	 * reject the remove calls in execute. When localDirectory cannot be listed, File.listFiles
	 * returns null and Arrays.asList throws NullPointerException.
	 */
	private List listFiles() throws Exception {
		FileRegexFilter filter = new FileRegexFilter( createRegex( regularExpression ) );
		File[] files = new File( localDirectory ).listFiles( filter );
		return new LinkedList( Arrays.asList( files ) );
	}

	/**
	 * Attempt 0 always does a full upload. Later attempts resume from the size the server reports
	 * for the same file name, and fall back to uploadFileDefault on any failure.
	 */
	private void uploadFile( ConnectionHandler ftp, File file, int num ) throws FtpClientException {
		// on a retry, try to resume the partial upload first
		if ( num > 0 ) {
			try {
				ftp.resumeUpload( file, ftp.getSize( file.getName() ) );
				return;
			} catch ( Exception e ) {
			}
		}
		ftp.uploadFileDefault( file );		
	}

	/**
	 * Verifies only when performChecksum is set and the server reports the entry named by
	 * strings[2] as existing. A failed verifyFile fails the attempt.
	 */
	private void checkIntegrity( ConnectionHandler ftp, File file ) throws FtpClientException {
		if ( performChecksum && ftp.exists( strings[ 2 ] ) ) {
			ftp.verifyFile( file, file.getName() );
		}
	}

	private String regularExpression;

	private String localDirectory;

	private String remoteDirectory;

	private boolean performChecksum;

	private int retryLimit;
	/**
	 * Set in the static block. [0] and [1] wrap the pattern in resultMessage, and [2] is the name
	 * checked before verification.
	 */
	private static final String[] strings; 

	// decodes the XOR-encoded string constants
	private static char[] toChars( String s ) {
		char[] chars = s.toCharArray();
		// A one-character input gets this extra XOR before decode.
		if ( chars.length == 1 ) {
			chars[ 0 ] ^= 0x21;
		}
		return chars;
	}

	private static String decode( char[] chars ) {
		// The key cycles through five values by i % 5, and each char is changed in place before
		// interning.
		for ( int i = 0; i < chars.length; i++ ) {
			int key;
			switch ( i % 5 ) {
				case 0:
					key = 65;
					break;
				case 1:
					key = 103;
					break;
				case 2:
					key = 118;
					break;
				case 3:
					key = 14;
					break;
				default:
					key = 33;
					break;
			}
			chars[ i ] = ( char ) ( chars[ i ] ^ key );
		}
		return new String( chars ).intern();
	}
}
