/*
 * Builds the MinaConnection wrapper that ConnectionManager stores for every opened MINA session.
 */
package com.elrorio.util.net.mina;

import org.apache.mina.common.IoSession;

public interface ConnectionFactory {

    MinaConnection create(IoSession session);

}
