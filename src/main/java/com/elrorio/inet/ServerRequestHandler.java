/*
 * Handles a byte-payload request by passing its data to other handlers and then acknowledging it.
 * handle binds this object to the session and registers two codecs. onEvent wraps the request data
 * in a ByteDataEvent, dispatches it, and unbinds the subscription that comes back, if any. It then
 * sends status 0 and marks the request handled.
 */
package com.elrorio.inet;

public class ServerRequestHandler extends BaseAccountHandler implements MessageEventHandler2 {

    private static final MessageCodec5[] handlers = new MessageCodec5[] {
            new PayloadMessageCodec(),
            new ConnectionMessageCodec()
    };
    static Class cachedClass;
    private static final String lookupKey = xorDecode(toXorChars(""));

    public void handle(SourceEvent e) {
        Session session = e.getSource();
        // Resolves and caches the bound class on first use; binding precedes codec registration.
        session.bind(cachedClass==null ? (cachedClass = loadClass(lookupKey)) : cachedClass,this);
        registerAll(session,handlers);
    }

    public void onEvent(BytesEvent2 request) {       
        Session session = request.getSession();

        // The event carries the same session so dispatched handlers reply on it.
        ByteDataEvent event = new ByteDataEvent(session,request.getData());
        BoundListener subscription = event
            .dispatchHandlers()
            .getResponse();
        
        // A null response means no handler returned a subscription, so there is nothing to unbind.
        if (subscription != null) {
            subscription.unbind();
        }
            
        // Success status is sent whatever the dispatch returned, but an exception from dispatch
        // propagates before the status is sent or the request is marked handled.
        postEvent(session,request.getId());
        
        request.setHandled();
    }
    
    protected void postEvent(Session session, long reference) {
        new StatusMessage(session,reference,0).send();
    }
    
    /**
     * Wraps a missing class in NoClassDefFoundError, keeping the original exception as its cause.
     */
    static Class loadClass(String name) {
        try {
            Class found  = Class.forName(name);
            return found;
        }
        catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
        }
    }
    
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 'f';
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        int i = 0;

        for(int length = chars.length; i < length; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 's';
                case 1 -> '\u001d';
                case 2 -> '9';
                case 3 -> '\u001d';
                default -> 'f';
            };
        }

        return new String(chars).intern();
    }

}
