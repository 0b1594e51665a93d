/*
 * Transfer resource variant whose closed-state query first closes it through the inherited close()
 * and then always reports true.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.Uploader;
import com.elrorio.util.resources.ResourceDescriptor;

public class WebDavTransferResource extends FileTransferResource {

	public WebDavTransferResource(ResourceDescriptor descriptor, Uploader uploader) {
		super(descriptor, uploader);
	}

	public boolean isClosed() {
		close();	//closes immediately
		return true;
	}

}
