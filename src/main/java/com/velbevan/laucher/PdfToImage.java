/*
 * Reads five arguments: the path, output path and options go through base64ToString, while the two
 * page numbers are parsed as plain decimal integers. All five values are echoed between marker
 * lines, then pdfToImage builds the result string, which is printed after stringToBase64 inside a
 * ```JSON: ... ``` line; a bad count instead yields a Gson-serialized NodePdfBoxResult with
 * success false.
 */
package com.velbevan.laucher;

import com.google.gson.Gson;
import com.velbevan.pdfbox.NodePdfboxUtils;
import com.velbevan.pdfbox.dto.NodePdfBoxResult;
import com.velbevan.pdfbox.exceptions.ParametersException;

public class PdfToImage {

	public static void main(String[] args) {

		NodePdfBoxResult nodePdfBoxResult = new NodePdfBoxResult();
		NodePdfboxUtils nodePdfboxUtils = new NodePdfboxUtils();
		String result = "";

		try {

			// Takes exactly five arguments: the path, the first page, the last page, the output
			// path and the options.
			if (args.length != 5)
				throw new ParametersException("Invalid number of arguments.");

			String filePath = nodePdfboxUtils.base64ToString(args[0]);
			// Page numbers arrive unencoded: "3" parses to 3, while a non-numeric value throws
			// NumberFormatException, which the catch below does not handle, so no JSON line is
			// printed.
			int fromPage = Integer.parseInt(args[1]);
			int toPage = Integer.parseInt(args[2]);
			String outputPath = nodePdfboxUtils.base64ToString(args[3]);
			String options = nodePdfboxUtils.base64ToString(args[4]);

			System.out.println("**params PdfToImage**");
			System.out.println("filePath: " + filePath);
			System.out.println("fromPage: " + fromPage);
			System.out.println("toPage: " + toPage);
			System.out.println("outputPath: " + outputPath);
			System.out.println("options: " + options);
			System.out.println("**fin params PdfToImage**");

			result = nodePdfboxUtils.pdfToImage(filePath, fromPage, toPage, outputPath, options);

			System.out.println("```JSON:" + nodePdfboxUtils.stringToBase64(result) + "```");

		} catch (ParametersException e) {
			Gson json = new Gson();
			nodePdfBoxResult.setSuccess(false);
			nodePdfBoxResult.setMessage("Error." + e.getMessage());
			result = json.toJson(nodePdfBoxResult);

			System.out.println("```JSON:" + nodePdfboxUtils.stringToBase64(result) + "```");
		}

	}

}
