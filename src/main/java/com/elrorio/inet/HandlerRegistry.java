/*
 * Builds a new SessionContext2 and fills it with one freshly created instance of each handler
 * listed below. Before every bind, the class key is taken from the static cachedClass field. The
 * first time, it is resolved by name from strings through loadClass; after that the cached value
 * is reused. createRegistry is static synchronized, so concurrent callers are serialized on the
 * class lock. That lock also covers every write to cachedClass made in this file.
 */
package com.elrorio.inet;

/**
 * Creates a context with the default protocol handlers bound.
 */
public class HandlerRegistry
{
    public static synchronized SessionContext2 createRegistry()
    {
        SessionContext2 registry = new SessionContext2(1);

        // Lazy lookup: if cachedClass is still null, the class is loaded and stored. loadClass
        // either returns a class or throws, so the null test succeeds at most once per successful
        // load.
        Class type;
        if((type = cachedClass) == null)
        {
            Class loaded;
            if((loaded = loadClass(strings)) != null)
                type = cachedClass = loaded;
        }
        // Each call constructs new handler objects, so contexts returned by separate calls never
        // share a handler instance created here.
        registry.bind(type, new ConnectionStartHandler());

        if((type = cachedClass) == null)
        {
            Class loaded;
            if((loaded = loadClass(strings)) != null)
                type = cachedClass = loaded;
        }
        // The same check-then-load pattern repeats before each bind. Once cachedClass is set, each
        // block just copies it into type.
        registry.bind(type, new ServerRequestHandler());

        if((type = cachedClass) == null)
        {
            Class loaded;
            if((loaded = loadClass(strings)) != null)
                type = cachedClass = loaded;
        }
        // Handlers are bound in the order they appear in this method.
        registry.bind(type, new StartupEventHandler());

        if((type = cachedClass) == null)
        {
            Class loaded;
            if((loaded = loadClass(strings)) != null)
                type = cachedClass = loaded;
        }
        registry.bind(type, new FileCopyHandler());

        if((type = cachedClass) == null)
        {
            Class loaded;
            if((loaded = loadClass(strings)) != null)
                type = cachedClass = loaded;
        }
        registry.bind(type, new FileInfoCommandHandler());

        if((type = cachedClass) == null)
        {
            Class loaded;
            if((loaded = loadClass(strings)) != null)
                type = cachedClass = loaded;
        }
        // A failed class load throws NoClassDefFoundError out of createRegistry. In that case the
        // partly filled context is discarded and never returned.
        registry.bind(type, new DataHandler2());

        if((type = cachedClass) == null)
        {
            Class loaded;
            if((loaded = loadClass(strings)) != null)
                type = cachedClass = loaded;
        }
        registry.bind(type, new FileStatusHandler());

        if((type = cachedClass) == null)
        {
            Class loaded;
            // This block splits the assignment into two statements. Storing loaded into type and
            // into cachedClass has the same effect as the chained form used elsewhere.
            if((loaded = loadClass(strings)) != null)
            {
                type = loaded;
                cachedClass = loaded;
            }
        }
        registry.bind(type, new MakeDirectoryHandler());

        if((type = cachedClass) == null)
        {
            Class loaded;
            if((loaded = loadClass(strings)) != null)
                type = cachedClass = loaded;
        }
        registry.bind(type, new StartupHandler());

        if((type = cachedClass) == null)
        {
            Class loaded;
            if((loaded = loadClass(strings)) != null)
                type = cachedClass = loaded;
        }
        registry.bind(type, new FileUploadHandler());

        if((type = cachedClass) == null)
        {
            Class loaded;
            if((loaded = loadClass(strings)) != null)
                type = cachedClass = loaded;
        }
        registry.bind(type, new FileRequestHandler());

        if((type = cachedClass) == null)
        {
            Class loaded;
            if((loaded = loadClass(strings)) != null)
                type = cachedClass = loaded;
        }
        registry.bind(type, new RequestDispatcher2());

        if((type = cachedClass) == null)
        {
            Class loaded;
            if((loaded = loadClass(strings)) != null)
                type = cachedClass = loaded;
        }
        registry.bind(type, new FileListHandler());

        if((type = cachedClass) == null)
        {
            Class loaded;
            // Same split-assignment form as above, with identical behavior.
            if((loaded = loadClass(strings)) != null)
            {
                type = loaded;
                cachedClass = loaded;
            }
        }
        registry.bind(type, new FileListingHandler());

        if((type = cachedClass) == null)
        {
            Class loaded;
            if((loaded = loadClass(strings)) != null)
                type = cachedClass = loaded;
        }
        registry.bind(type, new FileDeleteHandler());

        if((type = cachedClass) == null)
        {
            Class loaded;
            if((loaded = loadClass(strings)) != null)
            {
                // Same split-assignment form, again equivalent to the chained assignment.
                type = loaded;
                cachedClass = loaded;
            }
        }
        registry.bind(type, new FileDeleteHandler2());

        if((type = cachedClass) == null)
        {
            Class loaded;
            if((loaded = loadClass(strings)) != null)
                type = cachedClass = loaded;
        }
        registry.bind(type, new FileMoveHandler());

        if((type = cachedClass) == null)
        {
            Class loaded;
            if((loaded = loadClass(strings)) != null)
                type = cachedClass = loaded;
        }
        registry.bind(type, new FileStatusCommandHandler());

        if((type = cachedClass) == null)
        {
            Class loaded;
            if((loaded = loadClass(strings)) != null)
                type = cachedClass = loaded;
        }
        registry.bind(type, new ReplyHandler());

        if((type = cachedClass) == null)
        {
            Class loaded;
            if((loaded = loadClass(strings)) != null)
                type = cachedClass = loaded;
        }
        registry.bind(type, new ExchangeHandler());

        if((type = cachedClass) == null)
        {
            Class loaded;
            if((loaded = loadClass(strings)) != null)
                type = cachedClass = loaded;
        }
        registry.bind(type, new ProtocolCommands());

        // The context is handed to the caller. No reference to it is kept in this class.
        return registry;
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the cause attached, so a missing
     * class aborts registry creation with an Error.
     */
    static Class loadClass(String s)
    {
        try {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classNotFound)
        {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classNotFound);
        }
    }

    private static char[] prepare(String text)
    {
        char chars[] = text.toCharArray();
        // short strings get their first character masked separately
        if(chars.length == 1) {
            int index = 0;
            char first = chars[index];
            chars[index] = (char)(first ^ 'v');
        }
        return chars;
    }

    // XORs every character with a repeating five-value key
    private static String decode(char chars[])
    {
        int length = chars.length;
        for(int i = 0; length > i; length = chars.length)
        {
            char c = chars[i];
            int key;
            switch(i % 5)
            {
            case 0: // '\0'
                key = 124;
                break;

            case 1: // '\001'
                key = 29;
                break;

            case 2: // '\002'
                key = 19;
                break;

            case 3: // '\003'
                key = 30;
                break;

            default:
                key = 118;
                break;
            }
            chars[i] = (char)(c ^ key);
            i++;
        }

        return (new String(chars)).intern();
    }

    /**
     * Package-visible static shared by every bind above. Once set, it is never cleared here.
     */
    static Class cachedClass;
    private static final String strings = decode(prepare(""));
}
