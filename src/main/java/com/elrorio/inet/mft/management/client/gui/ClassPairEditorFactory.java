/*
 * Creates an EditableValue editor for a given pair of event class and action class.
 */
package com.elrorio.inet.mft.management.client.gui;

public interface ClassPairEditorFactory {

  EditableValue createEditor(Class eventClass, Class actionClass);
}
