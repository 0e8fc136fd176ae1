/*
 * Decodes a file path, output path and options string from exactly three arguments, echoes them
 * between marker lines, and prints the string returned by pdfToText after stringToBase64, wrapped
 * as ```JSON: ... ```. On a ParametersException the JSON carries a NodePdfBoxResult with success
 * false and the message "Error." followed by the exception text, for example "Error.Invalid number
 * of arguments."
 */
package com.velbevan.laucher;

import com.google.gson.Gson;
import com.velbevan.pdfbox.NodePdfboxUtils;
import com.velbevan.pdfbox.dto.NodePdfBoxResult;
import com.velbevan.pdfbox.exceptions.ParametersException;

public class PdfToText {

	public static void main(String[] args) {

		NodePdfBoxResult nodePdfBoxResult = new NodePdfBoxResult();
		NodePdfboxUtils nodePdfboxUtils = new NodePdfboxUtils();
		String result = "";

		try {

			// Takes exactly three arguments: the file path, the output path and the options.
			if (args.length != 3)
				throw new ParametersException("Invalid number of arguments.");

			// Decoding happens before anything is printed, so the echoed values are the decoded
			// strings, not the raw arguments.
			String filePath = nodePdfboxUtils.base64ToString(args[0]);
			String outputPath = nodePdfboxUtils.base64ToString(args[1]);
			String options = nodePdfboxUtils.base64ToString(args[2]);

			System.out.println("**params PdfToText**");
			System.out.println("filePath: " + filePath);
			System.out.println("outpuString: " + outputPath);
			System.out.println("options: " + options);
			System.out.println("**fin params PdfToText**");

			result = nodePdfboxUtils.pdfToText(filePath, outputPath, options);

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
