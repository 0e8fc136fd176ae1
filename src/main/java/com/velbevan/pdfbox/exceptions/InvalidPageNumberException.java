/*
 * Checked exception carrying only a message passed to Exception.
 */
package com.velbevan.pdfbox.exceptions;

public class InvalidPageNumberException extends Exception{

    public InvalidPageNumberException(String string) {
        super(string);
    }
}
