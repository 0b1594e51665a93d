/*
 * Subclass of PermissionException that adds no fields, constructors or methods.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.PermissionException;

public class PermissionDeniedException extends PermissionException {}
