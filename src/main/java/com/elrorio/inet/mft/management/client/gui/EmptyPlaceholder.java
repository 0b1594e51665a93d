package com.elrorio.inet.mft.management.client.gui;

/**
 * Empty placeholder class.
 */
class EmptyPlaceholder {
}
