/*
 * Sends certificate, public key and key pair maps, together with an algorithms source, to the
 * management server. The constructor rejects a null for any of the four. execute opens a session,
 * registers the one outgoing assembler, and sends the message through sendMessage. It reads
 * nothing back from the reply, so the run succeeds as long as the reply passes the class check.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.AlgorithmsSource;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetKeystoreMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public final class SetKeystoreTask extends ManagerTask {
	/**
	 * Only the outgoing assembler is registered; the reply is handled by sendMessage's default
	 * class check.
	 */
	private static final ManagerMsgAssembler assemblers[] = {
		new SetKeystoreMsg.Assembler(),
	};

	private final CertificateMap certificates;
	private final PublicKeyMap publicKeys;
	private final KeyPairMap keyPairs;
	/**
	 * Passed to the outgoing message as its last argument, next to the three maps.
	 */
	private final AlgorithmsSource keyStore;

	public SetKeystoreTask(EventContext context, CertificateMap certificates, PublicKeyMap publicKeys, KeyPairMap keyPairs, AlgorithmsSource keyStore) {
		super(context);

		Assert.notNull(certificates);
		this.certificates = certificates;
		Assert.notNull(publicKeys);
		this.publicKeys = publicKeys;
		Assert.notNull(keyPairs);
		this.keyPairs = keyPairs;
		Assert.notNull(keyStore);
		this.keyStore = keyStore;
	}

	public CertificateMap getCertificates() {
		return certificates;
	}

	public PublicKeyMap getPublicKeys() {
		return publicKeys;
	}

	public KeyPairMap getKeyPairs() {
		return keyPairs;
	}

	public AlgorithmsSource getKeyStore() {
		return keyStore;
	}

	protected void execute() throws Exception {
		Session session = openConnection();
		registerAssemblers(session, assemblers);
		sendMessage(SetKeystoreMsg.createOutgoing(session, certificates, publicKeys, keyPairs, keyStore));
	}
}
