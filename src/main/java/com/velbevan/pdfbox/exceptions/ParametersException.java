/*
 * Checked exception the launchers catch to emit a failure result.
 */
package com.velbevan.pdfbox.exceptions;

public class ParametersException extends Exception {

	public ParametersException(String string) {
		super(string);
	}
}
