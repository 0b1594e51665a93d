/*
 * Keeps shared-file descriptors in memory, keyed by id and backed by a DataFile. The constructor
 * reads every stored record into a HashMap and copies records of the older descriptor type into
 * this one; after that, the map is the working copy. Each get first drops expired entries and
 * writes the whole map back, so reads also persist; add changes only memory until store or the
 * next get. After construction, every map access synchronizes on the map itself.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EmailFileRepository {

    private final DataFile repository;

    /**
     * Maps a descriptor id to its EmailFileDescriptor; guarded by synchronizing on this map.
     */
    private final Map cache;

    private final Logger logger;
    private static final String[] strings = {
		decrypt(toXorChars("")),
		decrypt(toXorChars(""))};

    /**
     * load runs before logger is assigned, so any code reached from load must not use logger.
     */
    public EmailFileRepository(DataFile repository) throws IOException {
        Assert.notNull(repository);
        this.repository = repository;
        this.cache = load();
        this.logger = Logger.getLogger(strings[1]);
    }

    public void add(EmailFileDescriptor file) {
        synchronized (cache) {
            // An existing entry with the same id is replaced.
            cache.put(file.getId(), file);
        }
    }

    public void addAll(EmailFileDescriptor[] files) {
    	boolean abortLoops = EmailFileDescriptor.abortLoops;
        for (int i = 0; i < files.length; i++) {
			add(files[i]);
			// With the shared flag set, only the first descriptor in the array is added.
			if(abortLoops){
				return;
			}
		}
    }

    public EmailFileDescriptor get(String id) {
        // Purges expired entries and saves before the lookup, so each get costs a full write, and
        // an expired id normally returns null.
        clearExpired();
        synchronized (cache) {
            return (EmailFileDescriptor) cache.get(id);
        }
    }

    public void store() throws IOException {
        synchronized (cache) {
            // Writes a copied ArrayList of the values, which load later casts back to List.
            repository.write(new ArrayList(cache.values()));
        }
    }

    private void clearExpired() {
        boolean abortLoops = EmailFileDescriptor.abortLoops;
    	Date now = new Date();
        synchronized (cache) {
            for (Iterator iterator = cache.values().iterator(); iterator.hasNext();) {
				// Date.after is strict, like isExpired, so an entry that expires exactly now
				// stays; a null expiration date throws NullPointerException here.
				if (now.after(((EmailFileDescriptor) iterator.next()).getExpirationDate())) {
					// Iterator.remove is the supported way to delete while iterating a HashMap
					// view; calling cache.remove here would cause ConcurrentModificationException.
					iterator.remove();
				}
				if(abortLoops){
					break;
				}
			}
            try {
                // store locks the same map again, which Java's reentrant monitors allow; write
                // errors are only logged, so a failed save never fails the lookup.
                store();
            } catch (IOException ex) {
                logger.log(Level.WARNING, strings[0], ex);
            }
        }
    }

    private Map load() throws IOException {
        boolean abortLoops = EmailFileDescriptor.abortLoops;
        Map result = new HashMap();
        // When the backing data is unavailable, the repository starts with an empty map instead of
        // failing.
        if (!repository.isAvailable()) {
            return result;
        }
        List array = (List) repository.read();
        for (Iterator iterator = array.iterator(); iterator.hasNext();) {
			EmailFileDescriptor descriptor = convert(iterator.next());
			// A later record with a duplicate id overwrites the earlier one.
			result.put(descriptor.getId(), descriptor);
			if(abortLoops){
				return result;
			}
		}
        return result;
    }

    // Converts descriptors stored by the older http handler package into the current type.
    private EmailFileDescriptor convert(Object stored) {
        // Records of the older descriptor class are copied field by field; any other object is
        // cast and throws ClassCastException if it is not the current type.
        if (stored instanceof com.elrorio.inet.mft.transport.web.http.handlers.email.EmailFileDescriptor) {
            com.elrorio.inet.mft.transport.web.http.handlers.email.EmailFileDescriptor descriptor = (com.elrorio.inet.mft.transport.web.http.handlers.email.EmailFileDescriptor) stored;
            return new EmailFileDescriptor(descriptor.getId(), descriptor.getScheme(), descriptor.getLogin(),
                descriptor.getPassword(), descriptor.getPath(), descriptor.getRecipient(),
                descriptor.getExpirationDate(), descriptor.getSize());
        }
        return (EmailFileDescriptor) stored;
    }
    private static char[] toXorChars(String s){
		char[] chars = s.toCharArray();
		if(chars.length == 1){
			chars[0] = (char)(chars[0] ^ (int)'D');
		}
		return chars;
	}

	// Decodes an obfuscated string constant with a repeating five-character XOR key.
	private static String decrypt(char[] chars){
		for (int i = 0, len = chars.length; i < len; i++)
			switch (i % 5) {
			case 0:
				chars[i] = (char) (chars[i] ^ (int) 'S');
				break;
			case 1:
				chars[i] = (char) (chars[i] ^ (int) '\033');
				break;
			case 2:
				chars[i] = (char) (chars[i] ^ (int) 'c');
				break;
			case 3:
				chars[i] = (char) (chars[i] ^ (int) '4');
				break;
			default:
				chars[i] = (char) (chars[i] ^ (int) 'D');
				break;
			}
		return new String(chars).intern();
	}
}
