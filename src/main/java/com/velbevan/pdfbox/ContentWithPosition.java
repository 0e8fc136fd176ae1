package com.velbevan.pdfbox;

/**
 * Pairs a text fragment with its position. x is in points, and y is a rounded percentage row
 * measured from the top of the page.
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
