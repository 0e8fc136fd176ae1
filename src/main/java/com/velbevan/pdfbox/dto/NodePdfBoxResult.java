package com.velbevan.pdfbox.dto;

/**
 * The result of every operation, written by Gson as {"success":...,"message":...,"data":...}.
 * data holds whatever the operation returns: the PDF information, the text, the images or the parts.
 */
public class NodePdfBoxResult {

	private boolean success;
	private String message;
	/**
	 * This is typed Object so Gson writes the runtime type of whatever was set.
	 */
	private Object data;

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setData(Object data) {
		this.data = data;
	}

}
