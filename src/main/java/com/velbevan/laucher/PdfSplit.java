/*
 * Decodes a file path, an output path base and an options string from three arguments, hands them
 * to splitPdfInPages, and prints the returned string encoded by stringToBase64 inside a ```JSON:
 * ... ``` line. When the argument count check fails, a NodePdfBoxResult with success false and the
 * message prefixed by "Error." is serialized with Gson and emitted on the same kind of line.
 */
package com.velbevan.laucher;

import com.google.gson.Gson;
import com.velbevan.pdfbox.NodePdfboxUtils;
import com.velbevan.pdfbox.dto.NodePdfBoxResult;
import com.velbevan.pdfbox.exceptions.ParametersException;

public class PdfSplit {

	public static void main(String[] args) {

		NodePdfBoxResult nodePdfBoxResult = new NodePdfBoxResult();
		NodePdfboxUtils nodePdfboxUtils = new NodePdfboxUtils();
		String result = "";

		try {

			// Takes exactly three arguments: the file path, the output path base and the options.
			if (args.length != 3)
				throw new ParametersException("Invalid number of arguments.");

			String filePath = nodePdfboxUtils.base64ToString(args[0]);
			String outputPathBase = nodePdfboxUtils.base64ToString(args[1]);
			String options = nodePdfboxUtils.base64ToString(args[2]);

			System.out.println("**params PdfInfo**");
			System.out.println("filePath: " + filePath);
			System.out.println("**fin params PdfInfo**");

			result = nodePdfboxUtils.splitPdfInPages(filePath, outputPathBase, options);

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
