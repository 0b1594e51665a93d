package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class ChannelRegistry {
    
    private Map<Integer,ChannelEntry> entriesById = new HashMap();
    private static final String lookupKey = decodeString(decodeChars(""));

    public ChannelRegistry(ChannelEntry[] entries) {
        for (int i = 0; i < entries.length; i++) {
            ChannelEntry entry = entries[i];
            entriesById.put(new Integer(entry.getId()),entry);
        }
    }
    
    public ChannelEntry[] getAll() {
        Collection<ChannelEntry> collection = entriesById.values();
        return collection.toArray(new ChannelEntry[collection.size()]);
    }
    
    public CommandExecutor getFirstPart(int id) {
        return findById(id).getExecutor();
    }
    
    public RemoteFileQuery getSecondPart(int id) {
        return findById(id).getQuery();
    }
    
    public StatusExpectation getThirdPart(int id) {
        return findById(id).getResponse();
    }
    
    private ChannelEntry findById(int id) {
        ChannelEntry entry = entriesById.get(new Integer(id));
        
        Assert.isTrue(entry != null,lookupKey);
        
        return entry;
    }


    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= '.';
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int i = 0;

        for(int length = chars.length; i < length; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> '\u0006';
                case 1 -> 'Y';
                case 2 -> '1';
                case 3 -> '0';
                default -> '.';
            };
        }

        return new String(chars).intern();
    }

}
