/*
 * Turns a protocol status code into the exception a caller should see. Code 2 yields
 * NameException, code 3 yields PathException, and codes 1, 4, 5, 7 and 8 yield a ProtocolException
 * with a fixed message from the strings table. fromConnectionError reads the code from the status
 * message carried by a RouteException, as SessionClient.deleteFile does after a failed request,
 * and keeps that exception as the cause. fromStatus works from a status message alone. Every other
 * code, 0 and 6 included, takes the default branch.
 */
package com.elrorio.inet.message;

import com.elrorio.inet.client.ProtocolException;

import com.elrorio.inet.StatusCodeMessage;

public class ErrorFactory{

    private ErrorFactory(){
    }

    public static ProtocolException fromConnectionError(RouteException ex, String path){
        // The cast requires the route exception's target to be a StatusCodeMessage; any other
        // target raises ClassCastException before the switch.
        StatusCodeMessage status = (StatusCodeMessage)ex.getTarget();
        switch(status.getCode()){
            case 1:
                return new ProtocolException(strings[3], ex);
            case 2:
                // The path-specific exceptions take only the path and do not keep ex as their
                // cause.
                return new NameException(path);
            case 3:
                return new PathException(path);

            case 4:
                return new ProtocolException(strings[1], ex);
            case 5:
                return new ProtocolException(strings[6], ex);

            case 7:
                return new ProtocolException(strings[5], ex);
            case 8:
                return new ProtocolException(strings[4], ex);

            default:
                String message = ex.getMessage();
                // The route exception's own message is reused when present; for example a code 6
                // failure whose message is null becomes a ProtocolException with the text at
                // strings[1] and ex as cause.
                return message != null ? new ProtocolException(message, ex) : new ProtocolException(strings[1], ex);
        }
    }

    public static ProtocolException fromStatus(StatusCodeMessage status, String path){
        switch(status.getCode()){
            case 1:
                return new ProtocolException(strings[3]);
            case 2:
                // A null path falls back to a table message, so callers may pass null when no path
                // applies.
                return path != null ? new NameException(path) : new NameException(strings[2]);
            case 3:
                return path != null ? new PathException(path) : new PathException(strings[0]);

            case 4:
                return new ProtocolException(strings[1]);
            case 5:
                return new ProtocolException(strings[6]);

            case 7:
                return new ProtocolException(strings[5]);
            case 8:
                return new ProtocolException(strings[4]);

            default:
                // Here the path itself becomes the message; for example code 6 with path "/a"
                // gives ProtocolException("/a").
                return path != null ? new ProtocolException(path) : new ProtocolException(strings[1]);
        }
    }
    private static final String[] strings = {
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))
    };

    /**
     * Converts the string to chars; a single character is XORed with 0x33.
     *
     * @param   str  string to convert.
     *
     * @return  characters of the string.
     */
    private static char[] toXorChars(String str){
        char [] chars = str.toCharArray();
        // Only a one-character input is changed; longer and empty inputs pass through unchanged.
        if(chars.length == 1){
            chars[0] = (char)(chars[0] ^ 0x0033);
        }
        return chars;
    }

    /**
     * Decodes the characters with a repeating five-value XOR key.
     *
     * @param   chars  characters to decode in place.
     *
     * @return  decoded, interned string.
     */
    private static String fromXorChars(char[] chars){
        int len = chars.length;

        for(int i = 0; i < len; i++){
            switch(i % 5){
                case 0:
                    chars[i] = (char)(chars[i] ^ 52);
                    continue;
                case 1:
                    chars[i] = (char)(chars[i] ^ 123);
                    continue;
                case 2:
                    chars[i] = (char)(chars[i] ^ 125);
                    continue;
                case 3:
                    chars[i] = (char)(chars[i] ^ 7);
                    continue;
                default:
                    chars[i] = (char)(chars[i] ^ 51);
                    continue;
            }
        }
        return new String(chars).intern();
    }
}
