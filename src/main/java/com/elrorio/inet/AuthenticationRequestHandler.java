package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;

/**
 * User authentication service that accepts the public key method only: a request without a
 * signature is answered with the key's acceptance, a signed request is verified and the account
 * logged in. Any other method is answered with the list that holds only the public key method.
 */
public class AuthenticationRequestHandler extends AbstractSessionHandler2 {

    /** Methods that can continue: the public key method only. */
    private static final String[] METHODS = { KeyedRequest2.LABEL };

    public AuthenticationRequestHandler(String banner) {
        super(banner);
    }

    public void handleEvent(KeyedCommand command) {
        Session connection = command.getConnection();
        announce(connection);
        if (command instanceof KeyedRequest2) {
            handleKeyRequest((KeyedRequest2)command);
        } else {
            // Any method other than public key gets the method list, with the partial-success flag
            // false.
            sendNames(connection, METHODS, false);
        }
        // The command is marked handled on every path.
        command.setHandled();
    }

    private void handleKeyRequest(KeyedRequest2 request) {
        Session connection = request.getConnection();
        String username = request.getFirstString();
        try {
            // Any failure from here on lands in the catch, and the method list is sent again.
            PublicKey publicKey = new KeyHandshakeRequest(connection, request.getNameText(), request.getIv())
                .dispatch().getPublicKey();
            new PublicKeyEvent(connection, username, publicKey).dispatch();
            // Without a signature the request only asks whether the key is acceptable, so the
            // acceptance is sent and no login happens.
            if (request.getMac() == null) {
                new Envelope(connection, request.getNameText(), request.getIv()).toPacket().send();
                return;
            }
            new VerifyRequest(connection, signedData(connection, request), request.getMac(), publicKey).dispatch();
            // A key that passes verification but is refused by authenticate also gets the method
            // list.
            if (authenticate(connection, username, null, publicKey)) {
                handleAuthentication(connection, username, request.getSecondString());
            } else {
                handleGroups(connection, username, METHODS);
            }
        } catch (Exception e) {
            handleGroups(connection, username, METHODS);
        } finally {
            request.setHandled();
        }
    }

    /**
     * Returns the data the client signed: the session identifier and the request up to the signature.
     */
    private byte[] signedData(Session connection, KeyedRequest2 request) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The session identifier comes first, as a length-prefixed string.
        ByteBlock.writeBytes(SessionOptions.getTertiaryKey(connection), buffer);
        // 50 is the message number of a user authentication request.
        UnsignedByte.writeByte(50, buffer);
        ByteBlock.writeBytes(request.getFirstBytes(), buffer);
        ByteBlock.writeBytes(request.getSecondBytes(), buffer);
        ByteBlock.writeBytes(request.getThirdBytes(), buffer);
        // True, because the request carried a signature when the client signed it.
        BooleanValue.writeValue(true, buffer);
        ByteBlock.writeBytes(request.getNameBytes(), buffer);
        // The signature itself is not part of the signed data.
        ByteBlock.writeBytes(request.getIv(), buffer);
        return buffer.toByteArray();
    }
}
