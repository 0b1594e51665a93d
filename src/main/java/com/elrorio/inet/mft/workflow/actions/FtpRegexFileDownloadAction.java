/*
 * Downloads every remote file whose name matches regularExpression into localDirectory, and
 * repeats the batch up to retryLimit more times. fileList is fetched once and kept across
 * attempts, so entries taken off it in an earlier attempt are not fetched again. Each entry must
 * pass checkLocalPath before its download, which resumes on later attempts. It may then be
 * verified. Strings and descriptors are built at class init through toChars and decode.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.listing.ConnectionHandler;
import com.elrorio.inet.listing.FtpClientException;
import com.elrorio.inet.listing.FtpEntry;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class FtpRegexFileDownloadAction extends AbstractFtpAction {
	private static final String DESCRIPTION;
	
	static {
		String[] values = new String[ 3 ];
		DESCRIPTION = decode( toChars( "" ) );
		values[ 0 ] = decode( toChars( "" ) );
		values[ 1 ] = decode( toChars( "" ) );
		values[ 2 ] = decode( toChars( "" ) );
		strings = values;
		
		// Assigned inside the static block rather than at the field, so it is built after strings
		// in the same initializer.
		DESCRIPTORS = new PropertyDescriptor[] {
			new PropertyDescriptor( decode( toChars( "" ) ), true ),
			new PropertyDescriptor( decode( toChars( "" ) ), true, new IntegerField( 21, 1, 65535, 1 ) ),
			new PropertyDescriptor( decode( toChars( "" ) ), true ),
			new PropertyDescriptor( decode( toChars( "" ) ), true, new PasswordField() ),
			new PropertyDescriptor( decode( toChars( "" ) ), true ),
			new PropertyDescriptor( decode( toChars( "" ) ), true ),
			new PropertyDescriptor( decode( toChars( "" ) ), true, new DirectoryField() ),
			new PropertyDescriptor( decode( toChars( "" ) ), false, new ChoiceField( new String[] { decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ) } ) ),
			new PropertyDescriptor( decode( toChars( "" ) ), true, new BooleanField( false ) ), 
			new PropertyDescriptor( decode( toChars( "" ) ), true, ChoiceField.createRangeChoice( 0, 9 ) ),
			new PropertyDescriptor( decode( toChars( "" ) ), false, new FileField() ),
			LOG_ACTION_DESCRIPTOR
		};		
	}
	
	private static final PropertyDescriptor[] DESCRIPTORS;	

	@Override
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
	private boolean performChecksum;
		
	public void setRegularExpression( String regularExpression ) {
		this.regularExpression = regularExpression;
	}
	public String getRegularExpression() {
		return regularExpression;
	}
	private String regularExpression;
	private String localDirectory;
	
	public void setRemoteDirectory( String remoteDirectory ) {
		this.remoteDirectory = remoteDirectory;
	}
	
	public String getRemoteDirectory() {
		return remoteDirectory;
	}
	private String remoteDirectory;
	public void setRetryLimit(int retryLimit) {
		this.retryLimit = retryLimit;
	}
	
	public int getRetryLimit() {
		return retryLimit;
	}
	private int retryLimit;
	protected void execute() throws Exception {
		ConnectionHandler ftp = createFtp();
		
		try {
			List fileList = null;
			// There are retryLimit + 1 attempts, and only the last attempt's exception propagates.
			// With retryLimit 0 there is exactly one try, and a negative value runs none.
			for ( int x = 0; x <= retryLimit; x++ ) {
				try {
					ftp.clearBuffers();
					// Both the local target folder and the remote directory are set again on every
					// attempt, before any transfer.
					ftp.setDirectory( new File( localDirectory ) );
					ftp.changeDirectory( remoteDirectory );
					setTransferMode( ftp );
					fileList = initFileList( ftp, fileList );
					
					while ( !fileList.isEmpty() ) {
						// Entries are taken from the end of the list, so files are handled in
						// reverse listing order. Each entry is removed before its download starts.
						FtpEntry entry = ( FtpEntry ) fileList.remove( fileList.size() - 1 );
						checkLocalPath( entry.getName() );
						File file = new File( localDirectory + "" + entry.getName() );
						downloadFile( ftp, entry, file, x );
						checkIntegrity( ftp, entry, file );
					}
					// strings[0] and strings[1] wrap the pattern in the result message.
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
	 * Canonicalizes base and the target's parent, then climbs the parent chain until it meets base
	 * or reaches null. For base /data, the name sub/a.txt gives parent /data/sub, which climbs to
	 * /data and passes. The name ../a.txt gives parent /, which climbs to null and throws
	 * IOException, failing the attempt.
	 */
	private void checkLocalPath( String filename ) throws IOException {
		File base = new File( localDirectory ).getCanonicalFile();
		File parent = new File( base, filename ).getCanonicalFile().getParentFile();
		while ( parent != null && !parent.equals( base ) ) {
			parent = parent.getParentFile();
		}
		if ( parent == null ) {
			throw new IOException( "Invalid file name: " + filename );
		}
	}

	/**
	 * Lists only while fileList is null. An empty result is kept and never re-listed, so an
	 * attempt with no matches succeeds without downloading.
	 */
	private List initFileList( ConnectionHandler ftp, List fileList) throws FtpClientException {
		if ( fileList == null ) {
			fileList = Collections.list( ftp.listMatching( regularExpression ) );
		}
		return fileList;
	}

	/**
	 * Attempt 0 always downloads in full. Later attempts resume from the local file's current
	 * length, which File.length reports as 0 when the file is absent. Any error falls back to a
	 * full downloadFile.
	 */
	private void downloadFile( ConnectionHandler ftp, FtpEntry entry, File file, int num ) throws FtpClientException {
		// on a retry, try to resume the partial download first
		if ( num > 0 ) {
			try {
				ftp.resumeDownload( entry.getName(), file.length() );
				return;
			} catch ( Exception e ) { }
		}
		ftp.downloadFile( entry.getName(), entry.getName() );		
	}

	/**
	 * The check runs only when performChecksum is set and the entry named by strings[2] exists on
	 * the server. Otherwise the file is kept unchecked.
	 */
	private void checkIntegrity( ConnectionHandler ftp, FtpEntry entry, File file ) throws FtpClientException {
		if ( performChecksum && ftp.exists( strings[ 2 ] ) ) {
			ftp.verifyFile( file, entry.getName() );
		}
	}
	private static final String[] strings;

	// decodes the XOR-encoded string constants
	private static char[] toChars( String s ) {
		char[] chars = s.toCharArray();
		// A one-character input gets this extra XOR before decode runs.
		if ( chars.length == 1 ) {
			chars[ 0 ] ^= 0x77;
		}
		return chars;
	}

	private static String decode( char[] chars ) {
		// Each char is XORed in place with a key picked by i % 5, and the result is interned.
		for ( int i = 0; i < chars.length; i++ ) {
			int key;
			switch ( i % 5 ) {
				case 0:
					key = 22;
					break;
				case 1:
					key = 92;
					break;
				case 2:
					key = 93;
					break;
				case 3:
					key = 64;
					break;
				default:
					key = 119;
					break;
			}
			chars[ i ] = ( char ) ( chars[ i ] ^ key );
		}
		return new String( chars ).intern();
	}
}
