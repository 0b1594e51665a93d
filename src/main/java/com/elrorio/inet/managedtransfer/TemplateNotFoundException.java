package com.elrorio.inet.managedtransfer;

/**
 * No account template of the name asked for was found.
 */
public class TemplateNotFoundException extends Exception {

}
