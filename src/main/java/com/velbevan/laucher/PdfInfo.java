/*
 * Decodes a file path from the first argument, hands it to getPdfControl, and prints the result
 * string twice: raw, then through stringToBase64 inside a ```JSON: ... ``` line. Argument errors
 * are reported through the same kind of line.
 */
package com.velbevan.laucher;

import com.google.gson.Gson;
import com.velbevan.pdfbox.NodePdfboxUtils;
import com.velbevan.pdfbox.dto.NodePdfBoxResult;
import com.velbevan.pdfbox.exceptions.ParametersException;

public class PdfInfo {

	public static void main(String[] args) {

		NodePdfBoxResult nodePdfBoxResult = new NodePdfBoxResult();
		NodePdfboxUtils nodePdfboxUtils = new NodePdfboxUtils();
		String result = "";

		try {

			// One or two arguments pass this check, but only args[0] is read; zero or three
			// arguments yield the failure JSON.
			if (args.length == 0 || args.length > 2)
				throw new ParametersException("Invalid number of arguments.");

			String filePath = nodePdfboxUtils.base64ToString(args[0]);

			System.out.println("**params PdfInfo**");
			System.out.println("filePath: " + filePath);
			System.out.println("**fin params PdfInfo**");

			result = nodePdfboxUtils.getPdfControl(filePath);
			System.out.println("result:" + result);

			System.out.println("```JSON:" + nodePdfboxUtils.stringToBase64(result) + "```");

		} catch (ParametersException e) {
			Gson json = new Gson();
			nodePdfBoxResult.setSuccess(false);
			nodePdfBoxResult.setMessage("Error." + e.getMessage());
			result = json.toJson(nodePdfBoxResult);
			System.out.println("result:" + result);

			System.out.println("```JSON:" + nodePdfboxUtils.stringToBase64(result) + "```");
		}

	}

}
