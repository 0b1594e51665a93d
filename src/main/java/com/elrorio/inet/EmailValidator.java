package com.elrorio.inet;

/**
 * One address of an {@link AddressList}.
 */
public class EmailValidator extends EmailAddress {

    /**
     * Parses the text exactly as EmailAddress does; nothing is added.
     */
    public EmailValidator(String text) {
        super(text);
    }
}
