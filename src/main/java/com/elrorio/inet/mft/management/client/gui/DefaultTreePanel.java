/*
 * Subclass of ClassNameCellRenderer whose only behaviour is passing a fixed title to the
 * superclass constructor. The title is built once in the static initializer, which always finishes
 * before the first instance is created.
 */
package com.elrorio.inet.mft.management.client.gui;

class DefaultTreePanel
    extends ClassNameCellRenderer
{

    public DefaultTreePanel()
    {
        super(title);
    }

    private static final String title;
    static 
    {
        title = decodeString(toDecodeBuffer(""));
    }
    private static char[] toDecodeBuffer(String s)
    {
        char ac[] = s.toCharArray();
        // The extra XOR applies only to a one-character input. Together with decodeString's
        // position-0 key, that character's net key is 0x18 ^ 0x51 = 0x49.
        if(ac.length == 1)
            ac[0] = (char)(ac[0] ^ 0x18);
        return ac;
    }

    // XOR-decodes an obfuscated string constant with a five-character key
    private static String decodeString(char ac[])
    {
        for(int i = 0; i < ac.length; i++)
            switch(i % 5)
            {
            case 0:
                ac[i] = (char)(ac[i] ^ 0x51);
                break;

            case 1:
                ac[i] = (char)(ac[i] ^ 0x2e);
                break;

            case 2:
                ac[i] = (char)(ac[i] ^ 0x4a);
                break;

            case 3:
                ac[i] = (char)(ac[i] ^ 0x4f);
                break;

            default:
                ac[i] = (char)(ac[i] ^ 0x18);
                break;
            }

        return (new String(ac)).intern();
    }
}
