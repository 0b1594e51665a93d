/*
 * Editors that accept a ResourceDescriptor, get and set it, and can be verified.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.resources.ResourceDescriptor;

public interface ResourceEditor extends Verifiable {

	boolean accepts(ResourceDescriptor object);

	ResourceDescriptor getResource();

	void setResource(ResourceDescriptor descriptor);
}
