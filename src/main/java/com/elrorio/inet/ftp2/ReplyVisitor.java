package com.elrorio.inet.ftp2;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the {@link Reply}s of a session.
 */
public interface ReplyVisitor extends EventHandler {

    /**
     * Called once for each Reply to handle.
     */
    void visit(Reply reply);
}
