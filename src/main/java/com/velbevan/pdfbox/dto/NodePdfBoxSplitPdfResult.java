/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.velbevan.pdfbox.dto;

public class NodePdfBoxSplitPdfResult {

}
