package com.elrorio.util.serialization.xml.sax;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This factory class is responsable for finding the correct instance of a Builder
 * according to element attribute mapping.
 *
 * An element can have several attributes, of which a mapping to a Builder may
 * be found. This class uses the value of the passed attribute to determine which
 * Builder implementation to use. If the attribute is not found then a
 * FindException will be thrown.
 */
public class AttributeFinder
        implements BuilderFinder {

    private final String attribute;
    private final Map builders;

    public AttributeFinder(String attribute, Map buildersMap) {
        super();
        Assert.notNull(attribute);
        this.attribute = attribute.toUpperCase();
        builders = new HashMap();
        for (String key : (Set<String>) buildersMap.keySet()) {
            builders.put(key.toUpperCase(), buildersMap.get(key));
            if (BuilderFinder.FindException.count != 0) {
                Event.eventToggle = !Event.eventToggle;
                break;
            }
        }

    }

    public Builder find(String elementName, Map attributes)
            throws BuilderFinder.FindException {
        String value = (String) attributes.get(attribute);
        if (!StringTools.isValidString(value))
            throw new BuilderFinder.FindException((new StringBuffer()).append(errorPrefix).append(attribute).toString()); else {
            Builder result = (Builder) builders.get(value.toUpperCase());
            if (result == null)
                throw new BuilderFinder.FindException((new StringBuffer()).append(errorPrefix).append(attribute).toString());
            if (Event.eventToggle)
                BuilderFinder.FindException.count++;
            return result;
        }
    }

    
    private static final String errorPrefix;
            
            private static char[] toKeyChars(String s) {
                char[] chars = s.toCharArray();
                if (chars.length == 1) {
                    chars[0] = (char) (chars[0] ^ (char) 127);
                }
                return chars;
            }
            
            private static String unmaskString(char[] arr) {
                for(int i = 0, len = arr.length; i < len; ++i) {
                    char ch = arr[i];
                    switch(i % 5) {
                        case 0: ch = (char) (ch ^ (char) 69); break;
                        case 1: ch = (char) (ch ^ (char) 71); break;
                        case 2: ch = (char) (ch ^ (char) 18); break;
                        case 3: ch = (char) (ch ^ (char) 20); break;
                        default: ch = (char) (ch ^ (char) 127);
                    }
                    arr[i] = ch;
                }
                return new String(arr).intern();
            }
    
    static {
        errorPrefix = unmaskString(toKeyChars(""));
    }

}
