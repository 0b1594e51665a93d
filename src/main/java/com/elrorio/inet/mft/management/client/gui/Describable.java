/*
 * Declares one method through which an implementing object returns a text describing itself.
 */
package com.elrorio.inet.mft.management.client.gui;

public interface Describable {

    String describe();
}
