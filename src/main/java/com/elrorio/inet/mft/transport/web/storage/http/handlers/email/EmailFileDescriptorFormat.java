/*
 * Renders one shared-file descriptor as text lines for an e-mail body: file name, readable size,
 * expiry date and a download URL. Labels, the date pattern, the URL pieces and the encoding
 * charset all come from the static strings table, decoded once when the class loads. formatUrl
 * combines the descriptor's scheme and id with the server name, port and context path given to the
 * constructor, and it URL-encodes the domain name. format also reads the shared abortLoops flag
 * and, when the flag is set, inverts Event.eventToggle on each call.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.util.Assert;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.event.Event;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;

public class EmailFileDescriptorFormat {

    private String serverName;

    private int serverPort;

    private String contextPath;
    /**
     * Entries are used by index: 0 to 3 are line prefixes, 4 is the URLEncoder charset, 5 is the
     * SimpleDateFormat pattern, and 6 to 9 are URL pieces.
     */
    private static final String[] strings = {
		decrypt(toXorChars("")),
		decrypt(toXorChars("")),
		decrypt(toXorChars("")),
		decrypt(toXorChars("")),
		decrypt(toXorChars("")),
		decrypt(toXorChars("")),
		decrypt(toXorChars("")),
		decrypt(toXorChars("")),
		decrypt(toXorChars("")),
		decrypt(toXorChars(""))};

    /**
     * The server name must pass isValidString, while the context path is only checked for null;
     * the port is stored without any range check.
     */
    public EmailFileDescriptorFormat(String serverName, int serverPort, String contextPath) {
        Assert.isValidString(serverName);
        this.serverName = serverName;
        this.serverPort = serverPort;

        Assert.notNull(contextPath);
        this.contextPath = contextPath;
    }

    public String format(EmailFileDescriptor file, Domain domain) {
        // The flag is read once, before any text is built, and that copy decides the toggle at the
        // end.
        boolean abortLoops = EmailFileDescriptor.abortLoops;
        StringBuffer sb = new StringBuffer();
        sb.append(strings[0]);
        // Shows only the name that PathUtils.getName takes from the stored path, not the full
        // path.
        sb.append(PathUtils.getName(file.getPath()));
        sb.append("\n");
        sb.append(strings[1]);
        sb.append(ByteFormat.format(file.getSize()));
        sb.append("\n");
        sb.append(strings[2]);
        sb.append(formatDate(file));
        sb.append("\n");
        sb.append(strings[3]);
        sb.append(formatUrl(file, domain));
        sb.append("\n");
        String str = sb.toString();
        // With the shared flag set, every call inverts Event.eventToggle, which EmailFormat checks
        // after its file loop.
        if(abortLoops){
        	Event.eventToggle = !Event.eventToggle;
        }
        return str;
    }

    private String formatDate(EmailFileDescriptor file) {
        // Builds a new SimpleDateFormat on every call; that class is not thread-safe, so one
        // shared instance would be unsafe across threads.
        return new SimpleDateFormat(strings[5]).format(file.getExpirationDate());
    }

    private String formatUrl(EmailFileDescriptor file, Domain domain) {
        StringBuffer url = new StringBuffer();
        // Parts are joined in this order: scheme, separator, host, ':' and port, context path, two
        // fixed segments, the encoded domain name, a separator, and then the id.
        url.append(file.getScheme()).append(strings[7]).append(serverName);
        url.append(':').append(serverPort);
        url.append(contextPath).append(strings[9]).append(strings[8]);
        // Only the domain name is encoded; the id is appended as stored.
        url.append(encode(domain.getName()));
        url.append(strings[6]).append(file.getId());
        return url.toString();
    }

    private String encode(String name) {
        try {
            return URLEncoder.encode(name, strings[4]);
        } catch (UnsupportedEncodingException e) {
            return name;
        }
    }
    private static char[] toXorChars(String s){
		char[] chars = s.toCharArray();
		if(chars.length == 1){
			chars[0] = (char)(chars[0] ^ (int)'\005');
		}
		return chars;
	}

	// Decodes an obfuscated string constant with a repeating five-character XOR key.
	private static String decrypt(char[] chars){
		// The key character is chosen by i % 5, so index 6 uses the same key as index 1.
		for (int i = 0, len = chars.length; i < len; i++)
			switch (i % 5) {
			case 0:
				chars[i] = (char) (chars[i] ^ (int) 'k');
				break;
			case 1:
				chars[i] = (char) (chars[i] ^ (int) '%');
				break;
			case 2:
				chars[i] = (char) (chars[i] ^ (int) '/');
				break;
			case 3:
				chars[i] = (char) (chars[i] ^ (int) 'r');
				break;
			default:
				chars[i] = (char) (chars[i] ^ (int) '\005');
				break;
			}
		return new String(chars).intern();
	}
}
