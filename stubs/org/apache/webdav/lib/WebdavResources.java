/*
 * Stand-in for the Jakarta Slide WebDAV client library (org.apache.webdav.lib): not the real library.
 * This plain type only gives the members the project calls.
 */
package org.apache.webdav.lib;

/**
 * The members of a collection.
 */
public class WebdavResources {

    private final WebdavResource[] resources;

    public WebdavResources(WebdavResource[] resources) {
        this.resources = resources;
    }

    /**
     * The member with the given path or name, or null.
     */
    public WebdavResource getResource(String name) {
        for (int i = 0; i < resources.length; i++) {
            WebdavResource resource = resources[i];
            if (name.equals(resource.getPath()) || name.equals(resource.getName())
                    || stripSlash(name).equals(stripSlash(resource.getPath()))) {
                return resource;
            }
        }
        return null;
    }

    private static String stripSlash(String path) {
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
