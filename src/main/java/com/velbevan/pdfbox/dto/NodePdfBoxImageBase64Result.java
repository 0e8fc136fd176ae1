/*
 * Per-page image result bean with getters and setters; the no-argument constructor leaves page 0
 * and both strings null.
 */
package com.velbevan.pdfbox.dto;

public class NodePdfBoxImageBase64Result {

	private int page;
	private String base64;
	private String outputFileName;

	public NodePdfBoxImageBase64Result() {

	}

	/**
	 * The fileName parameter is stored as outputFileName, so getOutputFileName returns it.
	 */
	public NodePdfBoxImageBase64Result(int page, String base64, String fileName) {
		super();
		this.page = page;
		this.base64 = base64;
		this.outputFileName = fileName;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getBase64() {
		return base64;
	}

	public void setBase64(String base64) {
		this.base64 = base64;
	}

	public String getOutputFileName() {
		return outputFileName;
	}

	public void setOutputFileName(String outputFileName) {
		this.outputFileName = outputFileName;
	}


}
