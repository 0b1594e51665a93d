package com.elrorio.util.reflection;

/**
 * The kind of value a property holds, with its defaults and limits; editors are chosen by it.
 *
 * @see PropertyDescriptor
 */
public interface FieldType {
}
