package com.elrorio.inet.listing;

public class DirectoryEntry extends FtpEvent {

    /**
     * The name of the directory
     */
    private String name;

    private static final String PREFIX = decodeString(decodeChars(""));

    /**
     * Create a DirectoryEntry with the source
     * and the name of the directory
     */
    public DirectoryEntry(Object source, String dirName) {
        super(source);
        name = dirName;
    }

    /**
     * Accepts FtpListener and calls changeDir()
     * method on the listener if the listener
     * is not null
     */
    public void dispatch(FtpListener listener) {
        if (listener != null) {
            listener.changeDir(this);
        }
    }

    /**
     * Returns the name of this dir
     */
    public String getName() {
        return name;
    }

    /**
     * Returns strings representing this dir entry
     */
    public String toString() {
        return new StringBuffer(PREFIX).append(name).toString();
    }
    private static String decodeString(char[] encchars){
        char[] decchars = encchars;
        int xorval;
        for(int i = 0; decchars.length > i; i++){
            switch(i % 5)
            {
                case 0: xorval = 'o'; break;

                case 1: xorval = 'x'; break;

                case 2: xorval = '"'; break;

                case 3: xorval = 'X'; break;

                default: xorval = 'V';
            }
            decchars[i] = (char)(decchars[i] ^ xorval);
        }
        return (new String(decchars)).intern();
    }
    private static char[] decodeChars(String encstring){
        char[] encchars = encstring.toCharArray();
        if(encchars.length == 1)
        {
            encchars[0] = (char)(encchars[0] ^ 'V');
        }
        return encchars;
    }
}
