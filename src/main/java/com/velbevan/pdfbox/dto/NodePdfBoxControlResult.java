package com.velbevan.pdfbox.dto;

import java.util.Calendar;

import org.apache.pdfbox.pdmodel.PDDocumentInformation;

/**
 * Holds the page count and the document information entries as plain values, so that Gson can
 * write them. Dates are ISO-8601 text, or absent when the document does not set them.
 */
public class NodePdfBoxControlResult {

	private int pages;
	private String title;
	private String author;
	private String subject;
	private String keywords;
	private String creator;
	private String producer;
	private String creationDate;
	private String modificationDate;

	/**
	 * pdfInfo must not be null. A null page count cannot occur, since pages is an int.
	 */
	public NodePdfBoxControlResult(PDDocumentInformation pdfInfo, int pages) {
		this.pages = pages;
		this.title = pdfInfo.getTitle();
		this.author = pdfInfo.getAuthor();
		this.subject = pdfInfo.getSubject();
		this.keywords = pdfInfo.getKeywords();
		this.creator = pdfInfo.getCreator();
		this.producer = pdfInfo.getProducer();
		this.creationDate = toText(pdfInfo.getCreationDate());
		this.modificationDate = toText(pdfInfo.getModificationDate());
	}

	private static String toText(Calendar date) {
		// toInstant drops the calendar's zone, so the text is UTC with a Z: 10:00 at +02:00
		// becomes T08:00:00Z.
		return date == null ? null : date.toInstant().toString();
	}

}
