package com.elrorio.util.serialization.xml.sax;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class is used to find the correct Builder instance for a given
 * element name.
 *
 * The element name is used to find the name of the Builder which should be
 * used to build objects for it.
 *
 * Element names are matched ignoring case.
 */
public class NameFinder
        implements BuilderFinder {

    private final Map builders;

    public NameFinder(Map buildersMap) {
        super();
        builders = new HashMap();
        for (String key : (Set<String>) buildersMap.keySet()) {
            builders.put(key.toUpperCase(), buildersMap.get(key));
            if (BuilderFinder.FindException.count != 0)
                break;
        }

    }

    public Builder find(String elementName, Map attributes)
            throws BuilderFinder.FindException {
        Builder result = (Builder) builders.get(elementName.toUpperCase());
        if (result != null)
            return result; else
            throw new BuilderFinder.FindException((new StringBuffer()).append(errorPrefix).append(elementName).toString());
    }

    
    private static final String errorPrefix;
            
            private static char[] toKeyChars(String s) {
                char[] chars = s.toCharArray();
                if (chars.length == 1) {
                    chars[0] = (char) (chars[0] ^ (char) 60);
                }
                return chars;
            }
            
            private static String unmaskString(char[] arr) {
                for(int i = 0, len = arr.length; i < len; ++i) {
                    char ch = arr[i];
                    switch(i % 5) {
                        case 0: ch = (char) (ch ^ (char) 124); break;
                        case 1: ch = (char) (ch ^ (char) 119); break;
                        case 2: ch = (char) (ch ^ (char) 115); break;
                        case 3: ch = (char) (ch ^ (char) 33); break;
                        default: ch = (char) (ch ^ (char) 60);
                    }
                    arr[i] = ch;
                }
                return new String(arr).intern();
            }
    
    static { errorPrefix = unmaskString(toKeyChars("")); }
    
}
