/*
 * Answers login commands on a session. After announcing the connection, password requests
 * (KeyedRequest) and key requests (KeyedRequest2) take separate paths, and any other command gets
 * fallbackMessages via sendNames. The password path publishes a SessionErrorEvent and
 * authenticates with the password. The key path obtains a public key through a dispatched
 * KeyHandshakeRequest and publishes it in a PublicKeyEvent. It then either sends an Envelope back
 * when no MAC is present, or builds a payload, verifies the MAC with a VerifyRequest and
 * authenticates with the key. On both paths, failed authentication runs command 11 with
 * messages[0] and success goes to handleAuthentication.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;

public class LoginRequestHandler extends AbstractSessionHandler2 {

    private static final String[] messages = {
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
    };
    /**
     * The second fallback entry is the same string as messages[2].
     */
    private static final String[] fallbackMessages = {decodeString(decodeChars("")), messages[2]};


    public LoginRequestHandler(String displayName) { super(displayName); }

    @Override
    public void handleEvent(KeyedCommand command) {
        Session connection = command.getConnection();
        announce(connection);
        if (command instanceof KeyedRequest) {
            handleLoginRequest((KeyedRequest)command);
        } else if (command instanceof KeyedRequest2) {
            handleKeyRequest((KeyedRequest2)command);
        } else {
            sendNames(connection, fallbackMessages, false);
        }
        // Every branch reaches this line, including the fallback, in addition to the finally
        // blocks in the two request paths.
        command.setHandled();
    }

    private void handleLoginRequest(KeyedRequest request) {
        Session connection = request.getConnection();
        String username = request.getFirstString();
        String password = request.getKeyText();
        try {
            // When extra key text is present, no authentication is attempted and the handler goes
            // straight to handleGroups. The finally block still marks the request handled.
            if (request.getExtraKeyText() != null) {
                handleGroups(connection, username, fallbackMessages);
                return;
            }

            // The event is dispatched before authenticate runs, so its handlers see the
            // credentials whatever the outcome.
            new SessionErrorEvent(connection, username, password)
                .dispatch();
            // Passing null for the key selects the password form of authenticate.
            if (!authenticate(connection, username, password, null)) {
                runCommand(connection, 11, messages[0]);
            } else {
                handleAuthentication(connection, username, request.getSecondString());
            }
        } catch (Exception e) {
            // Any exception from the dispatch, authenticate or the follow-up calls is absorbed
            // here and answered with the fallback names instead of propagating.
            handleGroups(connection, username, fallbackMessages);
        } finally {
            request.setHandled();
        }
    }

    private void handleKeyRequest(KeyedRequest2 request) {
        Session connection = request.getConnection();
        String username = request.getFirstString();
        String groups = request.getSecondString();
        try {
            // dispatch() returns the request so its public key can be read in the same expression.
            // The key is then used both for the event and for verification.
            PublicKey publicKey = new KeyHandshakeRequest(
                connection, request.getNameText(), request.getIv()
            ).dispatch().getPublicKey();

            new PublicKeyEvent(connection, username, publicKey)
                .dispatch();
            // Without a MAC, only the envelope is sent back and no authentication happens in this
            // call.
            if (request.getMac() == null) {
                sendKeyPayload(connection, request);
            } else {
                byte[] payload = buildLoginPayload(
                    connection, username, groups, request.getNameBytes(), request.getIv()
                );
                // The payload is passed with the received MAC and the public key. A
                // HandleException from this dispatch reaches the first catch and leads to
                // handleGroups.
                new VerifyRequest(
                    connection, payload, request.getMac(), publicKey
                ).dispatch();
                // Passing null for the password selects the key form of authenticate.
                if (!authenticate(connection, username, null, publicKey)) {
                    runCommand(connection, 11, messages[0]);
                } else {
                    handleAuthentication(connection, username, groups);
                }
            }
        } catch (HandleException e) {
            handleGroups(connection, username, fallbackMessages);
        } catch (Throwable t) {
            // This catch is placed after HandleException, so only other failures end here,
            // including Errors, and they run command 11 rather than the fallback.
            runCommand(connection, 11, messages[0]);
        } finally {
            request.setHandled();
        }
    }

    private byte[] buildLoginPayload(
        Session connection, String username, String groups, byte[] encryptedName, byte[] iv
    ) throws Exception {
        // The byte layout is the tertiary key block, the byte 50, then username, groups and
        // messages[2] each encoded with the character set named by messages[1], then true, the
        // encrypted name and the iv. The MAC is checked against these exact bytes, so reordering
        // any field changes the result.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        ByteBlock.writeBytes(SessionOptions.getTertiaryKey(connection), buffer);
        UnsignedByte.writeByte(50, buffer);
        ByteBlock.writeEncodedString(username, messages[1], buffer);
        ByteBlock.writeEncodedString(groups, messages[1], buffer);
        ByteBlock.writeEncodedString(messages[2], messages[1], buffer);
        BooleanValue.writeValue(true, buffer);
        ByteBlock.writeBytes(encryptedName, buffer);
        ByteBlock.writeBytes(iv, buffer);
        return buffer.toByteArray();
    }

    private void sendKeyPayload(Session connection, KeyedRequest2 request) {
        // The envelope is built from the request's name text and iv, turned into a packet and sent
        // at once.
        new Envelope(connection, request.getNameText(), request.getIv())
            .toPacket()
            .send();
    }

    // XOR helpers for the obfuscated string literals
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            int idx = 0;
            // A one-character input is XORed with 62, which equals the position-4 key.
            char key = (char) (62 ^ chars[idx]);
            chars[idx] = key;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            char key;
            // The key cycles by position modulo 5, for example position 2 uses 109 and position 7
            // uses it again.
            switch (i % 5) {
                case 0: key = 18; break;
                case 1: key = 10; break;
                case 2: key = 109; break;
                case 3: key = 31; break;
                default: key = 62;
            }
            char aChar = chars[i];
            char decoded = (char)(aChar ^ key);
            chars[i] = decoded;
        }
        return new String(chars).intern();
    }

}
