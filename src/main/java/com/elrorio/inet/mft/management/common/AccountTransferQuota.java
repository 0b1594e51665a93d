package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.security.TransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

/**
 * Holds the upload, download and combined transfer quotas for one login and counts bytes against
 * them. Each quota is optional, and a null quota is never checked or updated. Uploaded bytes go to
 * the upload quota and the combined quota, downloaded bytes to the download quota and the combined
 * quota. Each update calls onTimer, adds the bytes and fires a quota-exceeded event carrying the
 * login, all while that quota's monitor is held. The two-argument constructor rebuilds the quotas
 * from an account's settings and passes along the previous value's quota where one exists.
 */
public class AccountTransferQuota {
	/**
	 * Decoded once at class load and passed as the label in every quota-exceeded event.
	 */
	private static final String labelText;

	/**
	 * Login
	 */
	private String login;
	
	/**
	 * Upload quota.
	 */
	private TransferQuota uploadsQuota;
	
	/**
	 * Download quota.
	 */
	private TransferQuota downloadsQuota;
	
	/**
	 * Transfer (upload + download) quota.
	 */
	private TransferQuota transfersQuota;
	
    static {
        labelText = decode(toChars(""));
    }

    /**
     * Same scheme as the other decoders: each char is XORed with a five-position repeating key and
     * the result is interned.
     */
    private static String decode(char ac[]) {
        int j = ac.length;
        for(int i = 0; i < j; i++)
            ac[i] ^= i % 5 == 0 ? 'N' : i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? '\024' : '\033' : 'J' : '5';

        return (new String(ac)).intern();
    }

    private static char[] toChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= '\024';
        return ac;
    }
	
	/**
	 * Public constructor. 
	 */
	public AccountTransferQuota() {
		super();
	}

	/**
	 * Copies only the quotas the account defines; the others stay null and so are never enforced.
	 */
	public AccountTransferQuota(Account account) {
		super();
		this.login = account.getLogin();
		
		if (account.getUploadsQuota() != null){
			this.uploadsQuota=new TransferQuota(account.getUploadsQuota());
		}
		if (account.getDownloadsQuota() != null){
			this.downloadsQuota=new TransferQuota(account.getDownloadsQuota());
		}
		if (account.getTransfersQuota() != null){
			this.transfersQuota=new TransferQuota(account.getTransfersQuota());
		}
	}

    /**
     * For each quota the account defines, the new quota is built from the previous one when
     * previousValue has it, or fresh otherwise. A quota the account lacks stays null even if
     * previousValue had it. previousValue is read only for quotas the account defines.
     */
    public AccountTransferQuota(AccountTransferQuota previousValue, Account account){
		super();
		this.login = account.getLogin();

		if (account.getUploadsQuota() != null){
			if (previousValue.getUploadsQuota() != null){
				this.uploadsQuota=new TransferQuota(previousValue.getUploadsQuota(), account.getUploadsQuota());
			} else {
				this.uploadsQuota=new TransferQuota(account.getUploadsQuota());
			}
		}

		if (account.getDownloadsQuota() != null){
			if (previousValue.getDownloadsQuota() != null){
				this.downloadsQuota=new TransferQuota(previousValue.getDownloadsQuota(), account.getDownloadsQuota());
			} else {
				this.downloadsQuota=new TransferQuota(account.getDownloadsQuota());
			}
		}
		
		if (account.getTransfersQuota() != null){
			if (previousValue.getTransfersQuota() != null){
				this.transfersQuota=new TransferQuota(previousValue.getTransfersQuota(), account.getTransfersQuota());
			} else {
				this.transfersQuota=new TransferQuota(account.getTransfersQuota());
			}
		}
	}
	
	/**
	 * Get login.
	 * @return
	 * 		login
	 */
	public String getLogin() {
		return login;
	}

	/**
	 * Set login.
	 * @param login - 
	 * 		login to set
	 */
	public void setLogin(String login) {
		// Null is rejected here, though the no-argument constructor leaves login null until this
		// is called.
		Assert.notNull(login);
		this.login = login;
	}

	public TransferQuota getUploadsQuota() {
		return uploadsQuota;
	}
	public void setUploadsQuota(TransferQuota uploadsQuota) {
		this.uploadsQuota = uploadsQuota;
	}
	
	public TransferQuota getDownloadsQuota() {
		return downloadsQuota;
	}
	public void setDownloadsQuota(TransferQuota downloadsQuota) {
		this.downloadsQuota = downloadsQuota;
	}
	public TransferQuota getTransfersQuota() {
		return transfersQuota;
	}
	public void setTransfersQuota(TransferQuota transfersQuota) {
		this.transfersQuota = transfersQuota;
	}

	/**
	 * Either limit blocks uploads: with the upload quota under its limit but the combined quota
	 * exceeded, this still returns true.
	 */
	public boolean isUploadQuotaExceeded(){
		if (uploadsQuota != null && uploadsQuota.isExceeded()) {
			return true;
		}
		
		if (transfersQuota != null && transfersQuota.isExceeded()) {
			return true;
		}
		
		return false;
	}
	
	public boolean isDownloadQuotaExceeded(){
		if (downloadsQuota != null && downloadsQuota.isExceeded()) {
			return true;
		}
		
		if (transfersQuota != null && transfersQuota.isExceeded()) {
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Called every time data is uploaded. Increments appropriate quotas.
	 */
	public void dataUploaded(long bytesCount, Domain domain){
		// Timer, count and check run under the quota's own monitor, so concurrent callers sharing
		// this quota cannot interleave between adding bytes and testing the limit.
		if (uploadsQuota!=null) {
			synchronized (uploadsQuota) {
				uploadsQuota.onTimer();
				uploadsQuota.onBytesTransferred(bytesCount);
				// The event fires on every call while the quota stays exceeded, not only when it
				// first crosses the limit.
				if (uploadsQuota.isExceeded()){
					// Fire a FileUploadQuotaExceededEvent
					new FileUploadQuotaExceededEvent(domain, uploadsQuota.getValue(), 
							labelText, login).fire();
				}
			}
		}
		
		// Uploaded bytes also count toward the combined quota, which is locked separately, so the
		// two monitors are never held at the same time.
		if (transfersQuota != null) {
			synchronized (transfersQuota) {
				transfersQuota.onTimer();
				transfersQuota.onBytesTransferred(bytesCount);
				if (transfersQuota.isExceeded()){
					// Fire a FileTransferQuotaExceededEvent
					new FileTransferQuotaExceededEvent(domain, transfersQuota.getValue(),
							labelText, login).fire();
				}
			}
		}
	}
	
	
	/**
	 * Called every time data is downloaded. Increments appropriate quotas.
	 */
	public void dataDownloaded(long bytesCount, Domain domain){
		// Mirrors dataUploaded, with the download quota in place of the upload quota and the same
		// combined-quota step after it.
		if (downloadsQuota != null) {
			synchronized (downloadsQuota) {
				downloadsQuota.onTimer();
				downloadsQuota.onBytesTransferred(bytesCount);
				if (downloadsQuota.isExceeded()){
					// Fire a FileDownloadQuotaExceededEvent
					new FileDownloadQuotaExceededEvent(domain, downloadsQuota.getValue(),
							labelText, login).fire();
				}
			}
		}
		
		if  (transfersQuota != null) {
			synchronized (transfersQuota) {
				transfersQuota.onTimer();
				transfersQuota.onBytesTransferred(bytesCount);
				if (transfersQuota.isExceeded()){
					// Fire a FileTransferQuotaExceededEvent
					new FileTransferQuotaExceededEvent(domain, transfersQuota.getValue(),
							labelText, login).fire();
				}
			}
		}
	}
	
	
}
