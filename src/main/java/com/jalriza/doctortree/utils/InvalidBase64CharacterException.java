package com.jalriza.doctortree.utils;

/**
 * This exception indicates invalid character in Base64 encoded string
 */
class InvalidBase64CharacterException extends IllegalArgumentException {
    /**
     * Unchecked, so a catch of IllegalArgumentException also catches it.
     */
    InvalidBase64CharacterException(String msg) {
        super(msg);
    }
}
