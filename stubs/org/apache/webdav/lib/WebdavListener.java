/*
 * Stand-in for the Jakarta Slide WebDAV client library (org.apache.webdav.lib): not the real library.
 * No served version has the progress listener that the project uses; this plain type only gives the
 * members the project calls.
 */
package org.apache.webdav.lib;

/**
 * Receives the progress of the transfers of a {@link WebdavResource}.
 */
public interface WebdavListener {

    void progress(WebdavProgressEvent event);
}
