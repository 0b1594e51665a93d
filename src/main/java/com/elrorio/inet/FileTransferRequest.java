/*
 * Handles a two-stage authentication in which the key-text stage (KeyedRequest) and the public-key
 * stage (KeyedRequest2) can arrive in either order. Session options record which stage has already
 * finished. The first stage to succeed stores its result, under ATTR_KEY or KEY_OPTION, and calls
 * sendNames with true. The second stage takes the stored value, removes it and calls authenticate;
 * success continues in handleAuthentication and failure calls runCommand with 11. Any other
 * KeyedCommand only gets the stage names, sent with false.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;

public class FileTransferRequest extends AbstractSessionHandler2 {

    private static final String KEY_OPTION = decode(toChars(""));
    private static final String ATTR_KEY = decode(toChars(""));
    private static final String[] STRINGS = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
    };
    /**
     * The second stage name is the same string as STRINGS[2], which buildPayload also writes into
     * the signed bytes.
     */
    private static final String[] STAGE_NAMES = {decode(toChars("")), STRINGS[2]};

    public FileTransferRequest(String serverName) {
        super(serverName);
    }

    public void handleEvent(KeyedCommand event) {
        Session session = event.getSession();

        // announce runs for every event, before the type check.
        announce(session);

        if (event instanceof KeyedRequest) {
            handleFirstStage((KeyedRequest) event);
        } else if (event instanceof KeyedRequest2) {
            handleSecondStage((KeyedRequest2) event);
        } else {
            sendNames(session, STAGE_NAMES, false);
        }

        // Each stage method also sets handled in its own finally, so the event is marked handled
        // on every path, including exceptions.
        event.setHandled();
    }

    private void handleFirstStage(KeyedRequest event) {
        Session session = event.getSession();
        // Any key text stored by an earlier first stage is dropped, so a repeated first stage
        // replaces it rather than pairing with it.
        session.removeOption(ATTR_KEY);
        String firstString = event.getFirstString();
        String content = event.getKeyText();
        try {
            // When extra key text is present, no authentication is tried; handleGroups gets the
            // stage names instead.
            if (event.getExtraKeyText() != null) {
                handleGroups(session, firstString, STAGE_NAMES);
            } else {
                // Dispatched before either branch, so its handlers see every attempt that has no
                // extra key text.
                new SessionErrorEvent(session, firstString, content).dispatch();
                // If the public-key stage has not completed yet, the key text is stored so that
                // stage can finish the check later.
                if (session.getOption(KEY_OPTION) == null) {
                    session.setOption(ATTR_KEY, content);
                    sendNames(session, STAGE_NAMES, true);
                } else {
                    PublicKey publicKey = (PublicKey) session.getOption(KEY_OPTION);
                    // Removed before use, so a stored public key serves only one authentication
                    // attempt.
                    session.removeOption(KEY_OPTION);
                    if (authenticate(session, firstString, content, publicKey)) {
                        handleAuthentication(session, firstString, event.getSecondString());
                    } else {
                        runCommand(session, 11, STRINGS[0]);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in this stage, whatever its type, falls back to handleGroups.
            handleGroups(session, firstString, STAGE_NAMES);
        } finally {
            event.setHandled();
        }
    }

    private void handleSecondStage(KeyedRequest2 event) {
        Session session = event.getSession();
        // A stale public key from an earlier second stage is dropped before this one starts.
        session.removeOption(KEY_OPTION);
        String firstString = event.getFirstString();
        String secondString = event.getSecondString();
        try {
            KeyHandshakeRequest request =
                    new KeyHandshakeRequest(session, event.getNameText(), event.getIv());
            PublicKey publicKey = request.dispatch().getPublicKey();
            new PublicKeyEvent(session, firstString, publicKey).dispatch();
            // Without a MAC, only sendOwnerRequest runs and nothing is stored, so this stage does
            // not yet count as finished.
            if (event.getMac() == null) {
                sendOwnerRequest(session, event);
            } else {
                // The bytes passed to VerifyRequest depend on the exact fields and their order in
                // buildPayload.
                byte[] bytes = buildPayload(session,
                        firstString,
                        secondString,
                        event.getNameBytes(),
                        event.getIv());
                new VerifyRequest(session, bytes, event.getMac(), publicKey).dispatch();
                // Mirrors the first stage: the public key is stored if no key text is waiting;
                // otherwise the two are paired now.
                if (session.getOption(ATTR_KEY) == null) {
                    session.setOption(KEY_OPTION, publicKey);
                    sendNames(session, STAGE_NAMES, true);
                } else {
                    String content = (String) session.getOption(ATTR_KEY);
                    session.removeOption(ATTR_KEY);
                    if (authenticate(session, firstString, content, publicKey)) {
                        handleAuthentication(session, firstString, event.getSecondString());
                    } else {
                        runCommand(session, 11, STRINGS[0]);
                    }
                }
            }
        } catch (HandleException e) {
            // A HandleException goes to handleGroups, as in the first stage; any other Throwable,
            // including errors, ends in runCommand with 11.
            handleGroups(session, firstString, STAGE_NAMES);
        } catch (Throwable t) {
            runCommand(session, 11, STRINGS[0]);
        } finally {
            event.setHandled();
        }
    }

    private byte[] buildPayload(Session session,
                                String anonymous,
                                String content,
                                byte[] bytes,
                                byte[] iv) throws Exception {
        // Writes in fixed order: the session's tertiary key block, the byte 50, the two given
        // strings and STRINGS[2], each encoded with STRINGS[1], the value true, the name bytes and
        // the IV.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ByteBlock.writeBytes(SessionOptions.getTertiaryKey(session), os);
        UnsignedByte.writeByte(50, os);
        ByteBlock.writeEncodedString(anonymous, STRINGS[1], os);
        ByteBlock.writeEncodedString(content, STRINGS[1], os);
        ByteBlock.writeEncodedString(STRINGS[2], STRINGS[1], os);
        BooleanValue.writeValue(true, os);
        ByteBlock.writeBytes(bytes, os);
        ByteBlock.writeBytes(iv, os);
        return os.toByteArray();
    }

    private void sendOwnerRequest(Session session, KeyedRequest2 event) {
        // Builds an Envelope from the name text and IV, turns it into a packet and sends it.
        new Envelope(session, event.getNameText(), event.getIv()).toPacket().send();
    }

    // The string constants are stored XOR-obfuscated.
    private static char[] toChars(String s) {
        // Only a one-character input gets this extra XOR before decode.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x72;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each char is XORed with one of five keys picked by index modulo 5, then the result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
