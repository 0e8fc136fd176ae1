package com.velbevan.pdfbox;

/**
 * Pairs a text fragment with its position. x is a float while y is held as a whole number.
 */
public class ContentWithPosition {
	float x;
	int y;
	String content;

	ContentWithPosition(float x, int y, String content) {
		this.x = x;
		this.y = y;
		this.content = content;
	}

}
