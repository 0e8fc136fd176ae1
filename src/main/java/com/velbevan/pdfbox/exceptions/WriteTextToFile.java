/*
 * Checked exception whose only state is the message it passes up.
 */
package com.velbevan.pdfbox.exceptions;

public class WriteTextToFile extends Exception {
    public WriteTextToFile(String string) {
        super(string);
    }
}
