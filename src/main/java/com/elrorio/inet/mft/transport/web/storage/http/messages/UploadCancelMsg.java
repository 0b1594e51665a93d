/*
 * Defines the web HTTP storage message that cancels an upload. It is built from a request and
 * response context and reports one shared name. accept routes it to an UploadCancelMsg.Handler,
 * and unlike its sibling messages its constructor declares no checked exception.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

/**
 * Upload cancel message.
 */
public class UploadCancelMsg extends WebHttpMsg {

    /**
     * Built once when the class loads from seedChars then decodeChars; being interned, equal names
     * elsewhere resolve to the same String instance.
     */
    private static final String name = decodeChars(seedChars(""));

    /**
     * Creates web-http message instance.
     *
     * @param requestContext  request itself
     * @param responseContext response to be created and sent
     */
    public UploadCancelMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The host is cast to UploadCancelMsg.Handler, so passing any other EventHandler throws a
     * ClassCastException before handle runs.
     */
    @Override
    protected void accept(EventHandler host) {
        ((UploadCancelMsg.Handler) host).handle(this);
    }

    public interface Handler extends EventHandler {

        void handle(UploadCancelMsg msg);
    }


	private static final String decodeChars(char[] charsForDecode) {
		for (int i = 0, length = charsForDecode.length; i < length; i++) {
			// Each character is XORed with a constant picked by its index modulo 5, so the five
			// constants repeat every five characters: index 5 reuses the first constant.
			charsForDecode[i] ^= (i % 5 == 0) ? 0x72 :
								 (i % 5 == 1) ? 0x28 :
								 (i % 5 == 2) ? 0x0a :
								 (i % 5 == 3) ? 0x38 :
								 0x06;
		}
		return new String(charsForDecode).intern();
	}
	
	private static final char[] seedChars(String seedString) {
		char[] seedStringCharseed = seedString.toCharArray(); 
		// A seed of exactly one character is XORed first with the constant decodeChars applies at
		// indexes 4, 9, 14 and so on.
		if (seedStringCharseed.length == 1) { seedStringCharseed[0] ^= 0x06; }
		return seedStringCharseed;
	}
	
}
