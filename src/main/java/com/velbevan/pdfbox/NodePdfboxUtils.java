/*
 * Runs PDF jobs on files given by path: reading metadata and page count, extracting text mixed
 * with annotation contents and form-field marks, rendering pages to PNG files or Base64, splitting
 * into parts, and drawing covering boxes before saving an encrypted copy with restricted
 * permissions. Each public job method loads the document with PDFBox, does its work and returns a
 * Gson-serialized NodePdfBoxResult with a success flag and either data or a message, so exceptions
 * are reported in the JSON instead of being thrown. Text extraction builds one map from page
 * number to positioned fragments: the text stripper, the annotation pass and the form-field pass
 * each add to it, then a builder sorts each page into lines. Options arrive as JSON strings parsed
 * by Gson into option objects or a raw JSON tree.
 */
package com.velbevan.pdfbox;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.velbevan.pdfbox.dto.NodePdfBoxControlResult;
import com.velbevan.pdfbox.dto.NodePdfBoxImageBase64Result;
import com.velbevan.pdfbox.dto.NodePdfBoxResult;
import com.velbevan.pdfbox.exceptions.InvalidPageNumberException;
import com.velbevan.pdfbox.exceptions.ParametersException;
import com.velbevan.pdfbox.exceptions.WriteTextToFile;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFreeText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquare;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDRadioButton;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

/**
 * Holds no fields, so one instance can serve any number of calls; every method gets its whole
 * input through its parameters.
 */
public class NodePdfboxUtils {
    

	public NodePdfboxUtils() {
		super();
	}


    /**
     * Encodes the UTF-8 bytes of the text, so non-ASCII characters round-trip through
     * base64ToString unchanged; for example "ñ" becomes two bytes before encoding.
     */
    public String stringToBase64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Decodes with the basic Base64 alphabet and reads the bytes as UTF-8; java.util.Base64 throws
     * IllegalArgumentException on input that is not valid Base64.
     */
    public String base64ToString(String base64) {
        byte[] decodedBytes = Base64.getDecoder().decode(base64);
        return new String(decodedBytes, StandardCharsets.UTF_8);
    }


    /**
     * Returns JSON whose data is built from the document information dictionary and the page
     * count; a missing file or a load failure gives success false with the exception message
     * appended to the fixed error text.
     */
    public String getPdfControl(String pdfPath){
        String result = "";
        Gson resultObj = new Gson();
        NodePdfBoxResult nodePdfBoxResult = new NodePdfBoxResult();

        File file = new File(pdfPath);

        try {
            System.out.println("pdfPath: " + pdfPath);
            this.checkIfFileExists(file);
            System.out.println("file: " + file.getAbsolutePath());


            // Loading happens only after the existence check, so a missing path is reported as
            // FileNotFoundException with its absolute path rather than as a parser error.
            PDDocument document = Loader.loadPDF(file);

            int pages = document.getNumberOfPages();
            PDDocumentInformation pdfInfo = document.getDocumentInformation();

            // The result object is built while the document is still open, before close on the
            // next line.
            NodePdfBoxControlResult nodePdfBoxControlResult = new NodePdfBoxControlResult(pdfInfo, pages);
            document.close();
            nodePdfBoxResult.setSuccess(true);
            nodePdfBoxResult.setData(nodePdfBoxControlResult);
            result = resultObj.toJson(nodePdfBoxResult);
            
        } catch (Exception e) {
            // The exception message is appended directly to the Spanish prefix with no separator.
            nodePdfBoxResult.setSuccess(false);
            nodePdfBoxResult.setMessage("Error al procesar el fichero." + e.getMessage());
            result = resultObj.toJson(nodePdfBoxResult);                        
        }
        return result;
    }

    
    /**
     * Loads the PDF, collects text, annotation contents and checkbox or radio marks per page, and
     * joins them into one string per page. It may write the joined text to outputPath, then
     * returns JSON whose data is either the page map or one string. Options is JSON for
     * PdfToTextOptions; null or an empty string keeps the defaults.
     */
    public String pdfToText(String pdfPath, String outputPath, String options) { //pdfToText        
        String result = "";
        Gson resultObj = new Gson();
        NodePdfBoxResult nodePdfBoxResult = new NodePdfBoxResult();

        File file = new File(pdfPath);  

        try {
            
            this.checkIfFileExists(file);

            PdfToTextOptions pdfToTextOptions = new PdfToTextOptions();
            // An empty string is skipped because it is not an options object; any other text goes
            // to Gson.
            if (options != null && !options.equals("")) {
                Gson gson = new Gson();
                pdfToTextOptions = gson.fromJson(options, PdfToTextOptions.class);

                // Gson returns null for input such as the literal null, which would otherwise fail
                // later when the option getters are called.
                if (pdfToTextOptions == null)
                        throw new ParametersException("Error parsing options." + options); 
            }

                            

           
            // The map is filled inside the try-with-resources block and used after it, so
            // everything needed from the document is copied into plain objects before the document
            // closes.
            HashMap<Integer, List<ContentWithPosition>> contentWithPageAndPositions;
            // Cerrar el documento para liberar recursos, también si la extracción falla.
            try (PDDocument document = Loader.loadPDF(file)) {
                // Extraer contenido de las anotaciones
                contentWithPageAndPositions = extractTextAndAnnotations(document);
            }

            // Converts the unordered fragment lists into one string per page, keyed in ascending
            // page order.
            LinkedHashMap<Integer, String> textWithAnnotations = buildTextWithAnnotations(contentWithPageAndPositions);
           
            // Escribe el contenido procesado en el archivo de salida
            if (outputPath != null && outputPath.equalsIgnoreCase("-empty-") == false) {
                
                // A null outputPath or the marker "-empty-" (any letter case) skips file output;
                // the JSON result is returned either way.
                this.writeTextToFile(textWithAnnotations, outputPath, pdfToTextOptions);

            }           
       

            nodePdfBoxResult.setSuccess(true);

            // With responseInPages, data is serialized as a JSON object keyed by page number;
            // otherwise the pages are joined into one string, optionally wrapped in [P:n] markers.
            if (pdfToTextOptions.isResponseInPages()) {
                nodePdfBoxResult.setData(textWithAnnotations);
            } else {                           
                nodePdfBoxResult.setData(textWithAnnotationToString(textWithAnnotations,pdfToTextOptions.isPageIndicator()));
            }

            result = resultObj.toJson(nodePdfBoxResult);
            
        }  catch (Exception e) {
            nodePdfBoxResult.setSuccess(false);
            nodePdfBoxResult.setMessage("Error al procesar el fichero." + e.getMessage());
            result = resultObj.toJson(nodePdfBoxResult);                        
        }

        return result;
    }

    /**
     * Runs three passes over the same map in a fixed order: text glyphs, then annotation contents,
     * then form-field marks. Each pass adds ContentWithPosition entries keyed by the 1-based page
     * number. Order within a list does not matter because buildTextWithAnnotations re-sorts it.
     * Pages with no glyphs, annotations or widgets have no key at all.
     */
    private HashMap<Integer, List<ContentWithPosition>>  extractTextAndAnnotations(PDDocument document) throws IOException {    

        HashMap<Integer, List<ContentWithPosition>> contentWithPositionsAndPage = new HashMap<>();
       

        // The anonymous subclass overrides writeString so each glyph is recorded with its position
        // instead of being written to the stripper's output; the text that getText returns is
        // discarded.
        PDFTextStripper pdfStripper = new PDFTextStripper() {    

            @Override
            protected void writeString(String string, List<TextPosition> textPositions) throws IOException { 
                // The page height turns the glyph's vertical position into a percentage, so every
                // page maps to roughly the 0 to 100 range whatever its size.
                float pageHeight = getCurrentPage().getMediaBox().getHeight();

                int pos = 0;
                // Obetener el número de página dentro de esta función
                int currentPage = getCurrentPageNo();
                // Creates the page's list on the first string seen on that page; later strings on
                // the same page append to it.
                if (!contentWithPositionsAndPage.containsKey(currentPage)) {
                    contentWithPositionsAndPage.put(currentPage, new ArrayList<ContentWithPosition>());
                }
                for (TextPosition text : textPositions) {
                    String space = "";
                    pos++;
                    // Uses the direction-adjusted Y, whose origin is at the top, plus half the
                    // glyph height. With page height 792 and a value of 100, yPercentage is about
                    // 12.6.
                    float averageYElement = text.getYDirAdj() + text.getHeightDir() / 2;
                    float invertedY = averageYElement; // La coordenada Y ajustada ya tiene origen arriba
                    float yPercentage = (invertedY / pageHeight) * 100;

                    // Rounding to a whole percent is what groups glyphs into lines: glyphs whose
                    // values round to the same integer share a line, so 12.6 and 13.2 both give
                    // 13. Rows are about 7.9 points apart on a 792-point page.
                    int y = Math.round(yPercentage);

                    // pos reaches the list size only on the last glyph of the string, so one space
                    // is added after each string unless it already ends in a space; this keeps
                    // words apart after the per-glyph sort by x.
                    if (pos == textPositions.size() && !text.getUnicode().equals(" "))
                        space = " ";

                    contentWithPositionsAndPage.get(currentPage).add(new ContentWithPosition(text.getXDirAdj(), y, text.getUnicode() + space));
                }
            }
        };

        // Position sorting makes the stripper deliver strings in reading order; the fragment sort
        // later relies on the stored coordinates anyway.
        pdfStripper.setSortByPosition(true);
        pdfStripper.setLineSeparator("\n");
       

        // Runs the extraction over all pages; the returned string is unused because writeString
        // fills the map as a side effect.
        pdfStripper.getText(document); // Extrae. Rellena el Hashmap contentWithPositionsAndPage

        // Runs after text extraction so annotation entries join the lists the stripper created, or
        // create lists for pages that had no text.
        extractAnnotations(document, contentWithPositionsAndPage); // Extrae anotaciones en el Hashmap contentWithPositionsAndPage

        this.extractFormFields(document, contentWithPositionsAndPage); // Extraer checkboxes y radiobuttons

        return contentWithPositionsAndPage;
    }

    /**
     * Adds the contents of text, free-text and text-markup annotations to the page's list, wrapped
     * in spaces and placed at the rectangle's lower-left X. Annotations of other types, and those
     * with null contents, add nothing.
     */
    private void extractAnnotations(PDDocument document, HashMap<Integer, List<ContentWithPosition>> contentWithPositionsAndPage) throws IOException {
        for (PDPage page : document.getPages()) {
            // indexOf scans the page tree for every page, and the +1 makes the key match the
            // stripper's 1-based page numbers.
            Integer currentPage = document.getPages().indexOf(page) + 1;  // Índice de la página actual

            if (!contentWithPositionsAndPage.containsKey(currentPage)) {
                contentWithPositionsAndPage.put(currentPage, new ArrayList<ContentWithPosition>());
            }
                                            
            float pageHeight = page.getMediaBox().getHeight(); 
            List<PDAnnotation> annotations = page.getAnnotations();
            for (PDAnnotation annotation : annotations) {
                // The annotation rectangle uses PDF coordinates with the origin at the bottom, so
                // its vertical centre is measured from the bottom edge first.
                float averageYElement = annotation.getRectangle().getLowerLeftY() + annotation.getRectangle().getHeight() / 2;
                // Subtracting from the page height converts to a top origin so annotation rows
                // compare directly with the glyph rows. Example: height 792, lower-left Y 692,
                // rectangle height 20 gives centre 702 and inverted Y 90.
                float invertedY = page.getMediaBox().getHeight() - averageYElement; // Invertir coordenada Y
                float yPercentage = (invertedY / pageHeight) * 100;

                // Continuing the example, 90/792 is 11.36 percent, which rounds to 11 and becomes
                // row 12; the +1 places annotation entries one row below glyphs whose rounded row
                // would be the same.
                int y = Math.round(yPercentage) + 1;
                String value = null;
            
                // The three checks are independent ifs and each reads getContents, so a subclass
                // that matches more than one still gets the same value.
                if (annotation instanceof PDAnnotationText) {
                    value = annotation.getContents();
                }

                if (annotation instanceof PDAnnotationFreeText) {
                    value = annotation.getContents();
                }

                if (annotation instanceof PDAnnotationTextMarkup) { // Destacar texto
                    value = annotation.getContents();
                }
                

                // A null value means either an annotation type that is not handled or one with no
                // contents; both are left out.
                if (value != null) 
                contentWithPositionsAndPage.get(currentPage).add(new ContentWithPosition(annotation.getRectangle().getLowerLeftX(), y, " " + value + " "));

            }
        }
    }

    /**
     * Adds a mark for each form widget found on a page: [X] or [] for checkboxes and radio
     * buttons, or the widget dictionary's own V string for other fields. Each widget's page is
     * found by searching every page's annotation list, so the cost grows with pages times widgets.
     * Widgets that appear on no page are skipped.
     */
    private void extractFormFields(PDDocument document, HashMap<Integer, List<ContentWithPosition>> contentWithPositionsAndPage) throws IOException {
        PDAcroForm acroForm = document.getDocumentCatalog().getAcroForm();

        // Counts the widgets seen so far in each radio group, keyed by fully qualified name; the
        // count is the position of the current widget within its group, starting at 0.
        HashMap<String, Integer> radioButtons = new HashMap<String, Integer> (); // Índice del botón actual en cada grupo

        if (acroForm != null) {                                       

            // With no AcroForm in the catalog the loop is skipped and the map is left as the
            // earlier passes built it.
            for (PDField field : acroForm.getFields()) {
                List<PDAnnotationWidget> fieldAnnotations = field.getWidgets();
                for (PDAnnotationWidget widget : fieldAnnotations) {                      
                    COSDictionary widgetDict = widget.getCOSObject();
                                           
                    // Identificar el número de página

                    PDPage page = null;

                    // Membership uses the annotation lists' contains, so the widget is matched
                    // against the annotation objects PDFBox builds for each page.
                    for (PDPage docPage : document.getPages()) {
                        if (docPage.getAnnotations().contains(widget)) {
                            page = docPage;
                            break;
                        }
                    }

                    // Obtener el número de página
                    if (page != null) {
                        Integer currentPage = document.getPages().indexOf(page) + 1;  // Índice de la página actual

                        if (!contentWithPositionsAndPage.containsKey(currentPage)) {
                            contentWithPositionsAndPage.put(currentPage, new ArrayList<>());
                        }                        
                        
                        // Uses the same top-origin conversion as extractAnnotations, so widget
                        // rows line up with annotation rows.
                        float averageYElement = widget.getRectangle().getLowerLeftY() + widget.getRectangle().getHeight() / 2;
                        float invertedY = page.getMediaBox().getHeight() - averageYElement; // Invertir coordenada Y
                        float pageHeight = page.getMediaBox().getHeight(); 
                        float yPercentage = (invertedY / pageHeight) * 100;
        
                        // Row numbering gets the same +1 offset as annotations. Example: height
                        // 792 and widget centre 400 give inverted Y 392, which is 49.49 percent,
                        // rounds to 49 and becomes row 50.
                        int y = Math.round(yPercentage) + 1;
                        
                        // V is read from the widget's own dictionary. For fields whose value is
                        // stored only on the parent field, or is a name, this returns null and
                        // nothing is emitted, unless the field is a radio button or a checkbox.
                        String value = widgetDict.getString(COSName.V); // Obtener el valor del widget (botón o campo)

                        // Obtener el valor del campo (puede ser el valor seleccionado o personalizado)
                        if (field instanceof PDRadioButton) {
                            PDRadioButton radioButton = (PDRadioButton) field;

                            // The fully qualified name keeps apart groups with the same partial
                            // name under different parents.
                            String rdGroupName = radioButton.getFullyQualifiedName();

                            // The first widget of a group gets position 0 and each later widget
                            // gets the previous value plus one, so positions follow the order in
                            // which getWidgets returns the widgets.
                            if (!radioButtons.containsKey(rdGroupName)) {
                                radioButtons.put(rdGroupName, 0);
                            } else {
                                radioButtons.put(rdGroupName, radioButtons.get(rdGroupName) + 1);
                            }

                            // The selected index is compared with the widget's position. Example:
                            // a three-widget group with the second option chosen gives index 1, so
                            // positions 0, 1 and 2 produce [], [X] and [].
                            int selectedIndex = radioButton.getSelectedIndex();

                            if (selectedIndex == radioButtons.get(rdGroupName)) {
                                value = "[X]";
                            } else {
                                value = "[]";
                            }                                                   
                        } else if (field instanceof PDCheckBox) {
                            // A checkbox mark depends only on the field's checked state; every
                            // widget of that checkbox field gets the same mark.
                            value = ((PDCheckBox) field).isChecked() ? "[X]" : "[]";
                        }
                                          
                        // For fields that are not radio buttons or checkboxes, a widget whose
                        // dictionary has no string V adds no entry.
                        if (value != null) 
                        contentWithPositionsAndPage.get(currentPage).add(new ContentWithPosition(widget.getRectangle().getLowerLeftX(), y, " " + value + " "));
                                           
                    }
                }
            }
        }        
    } // extractFormFields

    /**
     * Returns one string per page, in ascending page order. Each page's fragments are sorted by
     * row and then by x, and a newline is written whenever the row changes. The sort works in
     * place on the lists held by the input map.
     */
    private LinkedHashMap<Integer, String> buildTextWithAnnotations(HashMap<Integer, List<ContentWithPosition>> contentWithPositionsAndPage) {

        LinkedHashMap<Integer, String> result = new LinkedHashMap<Integer, String>();
        
        // HashMap iteration order is not numeric, so the keys are copied and sorted before the
        // LinkedHashMap is filled.
        List<Integer> pages = new ArrayList<>(contentWithPositionsAndPage.keySet());
         Collections.sort(pages);

        for (Integer page : pages) {

            StringBuilder textWithAnnotations = new StringBuilder();
            
            List<ContentWithPosition> contentWithPositions = contentWithPositionsAndPage.get(page);

            // Rows are whole percentages and x is a float point value, so fragments on the same
            // row read left to right; annotation and widget entries sort among glyphs by their
            // lower-left X.
            Collections.sort(contentWithPositions, (o1, o2) -> {
                if (o1.y == o2.y) {
                    return Float.compare(o1.x, o2.x);
                }
                return Integer.compare(o1.y, o2.y);
            });

            // line starts at 0, so the first fragment adds a leading newline unless its row is 0.
            // Rows 13, 13 and 15 give "\n" + a + b + "\n" + c; a row with no fragments adds no
            // blank line.
            int line = 0;

            for (ContentWithPosition content : contentWithPositions) { 
                if (line != content.y) {
                    textWithAnnotations.append("\n");
                    line = content.y;
                }

                textWithAnnotations.append(content.content);
            }

            // Pages that had only annotations or widgets still get an entry, because every key in
            // the input map is copied.
            result.put(page, textWithAnnotations.toString());   
        }

        return result;
    }

    /**
     * Writes the same joined string that pdfToText returns when responseInPages is false, using
     * pageIndicator from the options. Throws IOException when the path cannot be created or
     * written.
     */
    public void writeTextToFile(LinkedHashMap<Integer, String> textWithAnnotations, String outputPath, PdfToTextOptions pdfToTextOptions) throws IOException, WriteTextToFile {
        File file = new File(outputPath);
        // FileWriter creates or truncates the file either way, writing UTF-8.
        file.createNewFile();

        // pdfToTextOptions must be non-null here; pdfToText always passes an object.
        boolean pageIndicator = pdfToTextOptions.isPageIndicator();
        
        FileWriter writer = new FileWriter(file, StandardCharsets.UTF_8);
        
        writer.write(this.textWithAnnotationToString(textWithAnnotations, pageIndicator));

        writer.close();
           
    }

    /**
     * Joins page strings in ascending page order, adding a newline after each page. With markers,
     * page 1 holding "\nabc" gives "[P:1]\nabc\n[/P:1]", and the next opening marker follows the
     * closing one directly.
     */
    public String textWithAnnotationToString(LinkedHashMap<Integer, String> textWithAnnotations, boolean pageIndicator) {

        StringBuilder result = new StringBuilder();

        List<Integer> pages = new ArrayList<>(textWithAnnotations.keySet());
        Collections.sort(pages);
                
        for (Integer page : pages) {

            // The opening marker is written right before the page text, which usually begins with
            // its own newline from buildTextWithAnnotations.
            if (pageIndicator) result.append("[P:").append(page).append("]");

            result.append(textWithAnnotations.get(page)).append("\n");

            if (pageIndicator) result.append("[/P:").append(page).append("]");
        }

        return result.toString();

    }
    
    /**
     * Renders pages fromPage to toPage (1-based and inclusive) to PNG files or Base64 and returns
     * a list of per-page results. toPage -1 means the last page. A toPage past the end stops at
     * the last page, and a toPage below fromPage yields an empty list. Errors report the bare
     * exception message without the Spanish prefix used elsewhere.
     */
    public String pdfToImage(String pdfPath, int fromPage, int toPage, String outputPath,  String options ) {
        String result = "";
        Gson resultObj = new Gson();
        NodePdfBoxResult nodePdfBoxResult = new NodePdfBoxResult();

        File file = new File(pdfPath);
        PDDocument document = null;

        try {
            this.checkIfFileExists(file);

            PdfToImageOptions pdfToImageOptions = new PdfToImageOptions();
            // Any non-null string, including an empty one, goes to Gson. If parsing yields null,
            // convertPageToImage falls back to its defaults because it checks for a null options
            // object.
            if (options != null) {
                Gson gson = new Gson();
                pdfToImageOptions = gson.fromJson(options, PdfToImageOptions.class);
            }

            document = Loader.loadPDF(file);

            int numberOfPages = document.getNumberOfPages();

            // Only the start page is validated; the end of the range is clamped by the loop below.
            if (fromPage < 1 || fromPage> numberOfPages) {
                throw new InvalidPageNumberException("Inicio de página incorrecto");
            }

            List<NodePdfBoxImageBase64Result> images = new ArrayList<NodePdfBoxImageBase64Result>();
            PDFRenderer pdfRenderer = new PDFRenderer(document);

            // -1 is the only negative toPage given special meaning; other values are used as
            // given.
            if (toPage == -1) {
                toPage = numberOfPages;
            }

            for (int pageIndex = fromPage; pageIndex <= toPage; pageIndex++) {
                // Past the last page the collected images are returned at once; the finally block
                // still closes the document before the method returns.
                if (pageIndex > numberOfPages) {
                    nodePdfBoxResult.setSuccess(true);
                    nodePdfBoxResult.setData(images);
                    result = resultObj.toJson(nodePdfBoxResult);
                    return result;
                }

                // The same renderer is reused for every page, and each page is rendered and
                // written before the next begins.
                images.add(this.convertPageToImage(pdfRenderer, pageIndex, outputPath, pdfToImageOptions));
            }

            nodePdfBoxResult.setSuccess(true);
            nodePdfBoxResult.setData(images);

            result = resultObj.toJson(nodePdfBoxResult);

        } catch (Exception e) {
            nodePdfBoxResult.setSuccess(false);
            nodePdfBoxResult.setMessage(e.getMessage());
            result = resultObj.toJson(nodePdfBoxResult);
        } finally {
            // Asegúrate de cerrar el documento dentro del bloque finally

            if (document != null) {
                // A failure while closing replaces any earlier result, including a successful one,
                // with success false and the close error's message.
                try {
                    document.close();  // Cierra el documento aquí
                } catch (Exception e) {
                    nodePdfBoxResult.setSuccess(false);
                    nodePdfBoxResult.setMessage(e.getMessage());
                    result = resultObj.toJson(nodePdfBoxResult);
                }
            }
        }

        return result;
    }
    
    /**
     * Renders one page at the requested DPI (default 200) as RGB and either puts Base64 PNG data
     * into the result or writes a PNG file. pageNumber is 1-based; the renderer takes a 0-based
     * index. Example: outputPath "/tmp/page_" and page 3 give "/tmp/page_3.png".
     */
    public NodePdfBoxImageBase64Result convertPageToImage(PDFRenderer pdfRenderer, int pageNumber, String outputPath, PdfToImageOptions optionsObj) throws IOException {
        NodePdfBoxImageBase64Result nodePdfBoxImageBase64Result = new NodePdfBoxImageBase64Result();
        nodePdfBoxImageBase64Result.setPage(pageNumber);

        int dpi = 200;
        Boolean toBase64 = false;
        

        // A dpi of 0, which is also what an absent JSON field leaves in a primitive int, keeps the
        // default of 200.
        if (optionsObj != null && optionsObj.getDpi() != 0)
            dpi = optionsObj.getDpi();

        // b64 is a Boolean object, so a missing field stays null and means file output.
        if (optionsObj != null && optionsObj.getB64() != null)    
            toBase64 = optionsObj.getB64();
                   
        // The page number and extension are appended directly to outputPath with no separator, so
        // outputPath acts as a prefix that may include a directory.
        String outputFileName = outputPath + pageNumber + ".png";

        // Renderizar la página específica
        BufferedImage bImage = pdfRenderer.renderImageWithDPI(pageNumber - 1, dpi, ImageType.RGB);

        // In Base64 mode no file is written and no output file name is set on the result.
        if (toBase64.equals(Boolean.TRUE)) {
            String b64str = convertBufferedImageToBase64(bImage);
            nodePdfBoxImageBase64Result.setBase64(b64str);
        } else {           
            convertBufferedImageToFile(bImage, outputFileName);
            nodePdfBoxImageBase64Result.setOutputFileName(outputFileName);
            nodePdfBoxImageBase64Result.setBase64("");
        }

        return nodePdfBoxImageBase64Result;
    }

    /**
     * ImageIO creates or overwrites the file; the parent directory must already exist.
     */
    public void convertBufferedImageToFile(BufferedImage bufferedImage, String outputPath) throws IOException {
        ImageIO.write(bufferedImage, "png", new File(outputPath));
    }
    
    /**
     * Encodes the PNG into memory and returns it as standard Base64 with no data-URI prefix.
     */
    public String convertBufferedImageToBase64(BufferedImage bufferedImage) throws IOException {
        // Convertir el BufferedImage a bytes
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(bufferedImage, "png", bos);
        byte[] imageBytes = bos.toByteArray();

        // Convertir los bytes a Base64
        String imageString = Base64.getEncoder().encodeToString(imageBytes);
        bos.close();
        return imageString;
    }

    /**
     * Never returns false: a missing path throws FileNotFoundException with its absolute path,
     * otherwise the result is true.
     */
    public Boolean checkIfFileExists(File file) throws FileNotFoundException {
        if (file.exists() == false)
            throw new FileNotFoundException("Archivo no existe." + file.getAbsolutePath());

        return true;
    }


    /**
     * Splits a PDF into parts of numberOfPages pages, starting at startPage, and returns JSON
     * whose data lists the paths of the saved part files. The options are checked before the file
     * is loaded, and the page range after it.
     */
    public String splitPdfInPages(String pdfPath, String outputPath, String options) {
        Gson resultObj = new Gson();
        NodePdfBoxResult nodePdfBoxResult = new NodePdfBoxResult();

        try {
            File file = new File(pdfPath);            

            checkIfFileExists(file);
        
            // Null options give a default PdfSplitOptions; a JSON string that parses to null is
            // rejected.
            PdfSplitOptions pdfSplitOptions = parseOptions(options);
            
            // Rejects a start page or page count below 1 before the document is loaded.
            validatePdfSplitOptions(pdfSplitOptions);

            
            // The document stays open across splitDocument because the parts are built from its
            // pages.
            try (PDDocument document = Loader.loadPDF(file)) {
                validatePageNumbers(pdfSplitOptions, document.getNumberOfPages());

                List<String> pdfs = splitDocument(document, pdfSplitOptions, outputPath);

                nodePdfBoxResult.setSuccess(true);
                nodePdfBoxResult.setData(pdfs);
            }
        } catch (Exception e) {
            nodePdfBoxResult.setSuccess(false);
            nodePdfBoxResult.setMessage("Error al procesar el fichero." + e.getMessage());
        }
    
        return resultObj.toJson(nodePdfBoxResult);
    }
    
    /**
     * Unlike pdfToText, an empty string is not special-cased here and goes to Gson.
     */
    private PdfSplitOptions parseOptions(String options) throws ParametersException {
        if (options == null) {
            return new PdfSplitOptions();
        }
        Gson gson = new Gson();
        PdfSplitOptions pdfSplitOptions = gson.fromJson(options, PdfSplitOptions.class);
        // Gson yields null for input such as the literal null, which is reported as a parameter
        // error.
        if (pdfSplitOptions == null) {
            throw new ParametersException("Error parsing options." + options);
        }
        return pdfSplitOptions;
    }

    /**
     * Checks that the start page exists and that the first block fits in the document; later
     * blocks may be shorter than numberOfPages.
     */
    private void validatePageNumbers(PdfSplitOptions pdfSplitOptions, int pdfNumberOfPages) throws InvalidPageNumberException {
        if (pdfSplitOptions.getStartPage() < 1 || pdfSplitOptions.getStartPage() > pdfNumberOfPages) {
            throw new InvalidPageNumberException("Inicio de página incorrecto");
        }
        // Example: a 10-page document with start 8 and 4 pages per part gives 8+4-1 = 11, which is
        // past page 10, so an exception is thrown.
        if (pdfSplitOptions.getStartPage() + pdfSplitOptions.getNumberOfPages() - 1 > pdfNumberOfPages) {
            throw new InvalidPageNumberException("Número de páginas incorrecto");
        }
    }

    /**
     * Walks from startPage to the end, adding pages to docOut, and saves a part whenever a block
     * of numberOfPages pages ends or the last page is reached. Without recursive it stops after
     * the first part. Example: 9 pages, start 3, 4 pages per part gives _part_1 with pages 3 to 6
     * and _part_2 with pages 7 to 9.
     */
    private List<String> splitDocument(PDDocument document, PdfSplitOptions pdfSplitOptions, String outputPath) throws Exception {
        List<String> pdfs = new ArrayList<>();
        int pdfNumberOfPages = document.getNumberOfPages();
        int currentPart = 1;
        boolean save = false;
        PDDocument docOut = new PDDocument();
        // Última página del primer bloque, contando desde la página inicial
        int pdfCut = pdfSplitOptions.getStartPage() + pdfSplitOptions.getNumberOfPages() - 1;
        // The source pages are added directly to docOut, so the source document must stay open
        // until each part is saved.
        try {
            for (int pageNum = pdfSplitOptions.getStartPage(); pageNum <= pdfNumberOfPages; pageNum++) {
                // The name is built before currentPart is incremented below, so the part that closes
                // on this page still gets its own number (_part_1, _part_2, ...).
                String outputPdf = outputPath + "_part_" + currentPart + ".pdf";
                // pdfCut then moves one block forward. In the 10-page example with start 3 and 4
                // pages, it goes from 6 to 10, so page 10 closes a full second part.
                if (pageNum == pdfCut) {
                    pdfCut += pdfSplitOptions.getNumberOfPages();
                    currentPart++;
                    save = true;
                }
                docOut.addPage(document.getPage(pageNum - 1));
                // The last page always saves whatever is pending, which covers a final part
                // shorter than the block size.
                if (save || pageNum == pdfNumberOfPages) {
                    save = false;
                    File outputPdfFile = new File(outputPdf);
                    outputPdfFile.createNewFile();
                    docOut.save(outputPdfFile);
                    pdfs.add(outputPdf);
                    docOut.close();
                    // Without recursive only the first block is written, and pdfs holds one path.
                    if (!pdfSplitOptions.isRecursive()) {
                        break;
                    }
                    // Each part gets a new document, so pages from one part are never carried into
                    // the next.
                    docOut = new PDDocument();
                }
            }
        } finally {
            // Closes the part whose save failed, or the fresh document left after the last part;
            // closing an already closed part does nothing.
            docOut.close();
        }
        // Paths are listed in part order, each in the form outputPath + "_part_" + n + ".pdf".
        return pdfs;
    }

    /**
     * Checks only the lower bounds; the upper bounds need the page count and are checked in
     * validatePageNumbers after loading.
     */
    public void validatePdfSplitOptions(PdfSplitOptions pdfSplitOptions) throws ParametersException {
        if (pdfSplitOptions.getStartPage() < 1 ) {
            throw new ParametersException("StartPage debe ser mayor que 0");
        }
        if (pdfSplitOptions.getNumberOfPages() < 1) {
            throw new ParametersException("NumberOfPages debe ser mayor que 0");
        }
    }

    /**
     * Reads an array of regions from the options. For each region it draws a filled rectangle with
     * centred text, or adds a square annotation when no text is given. It then locks every
     * annotation on every page, sets restrictive permissions, encrypts with a 128-bit key and
     * saves to outputPath. Without the array, nothing is loaded and a parameter error is returned.
     */
    public String obfuscatePdf(String pdfPath, String outputPath, String options) {
        String result = "";
        Gson resultObj = new Gson();
        NodePdfBoxResult nodePdfBoxResult = new NodePdfBoxResult();

        File file = new File(pdfPath);
        PDDocument document = null;

        try {

            checkIfFileExists(file);
            JsonElement obfuscateOptions = null;
            if (options != null && !options.equals("")) {
                Gson gson = new Gson();
                obfuscateOptions = gson.fromJson(options, JsonElement.class);
                if (obfuscateOptions == null) {
                    throw new ParametersException("Error parsing options." + options);
                }
            }

            // The options must be a JSON object with the array key; a JSON array or primitive at
            // the top level goes to the error branch as well.
            if (obfuscateOptions != null && obfuscateOptions.isJsonObject() && obfuscateOptions.getAsJsonObject().has("resultObfuscate")) {
                JsonElement elementsToObfuscate = obfuscateOptions.getAsJsonObject().get("resultObfuscate");

                // The type is checked before the document is loaded, so a badly shaped option
                // never opens the file.
                if (!elementsToObfuscate.isJsonArray()) {
                    throw new ParametersException("Error parsing options. resultObfuscate must be an array." + options);
                }
                // Cargar el documento PDF
                document = Loader.loadPDF(file);

                for (JsonElement element : elementsToObfuscate.getAsJsonArray()) {
                    // page is 1-based in the options; getPage throws for an index outside the
                    // document, and the catch reports it.
                    int pageNum = element.getAsJsonObject().get("page").getAsInt();
                    PDPage page = document.getPage(pageNum - 1);

                    // ispercent picks the coordinate system: false means inch coordinates measured
                    // against imageHeight, true means percentages of the page's media box.
                    boolean isPercent = false;
                    if (element.getAsJsonObject().has("ispercent")) {
                        isPercent = element.getAsJsonObject().get("ispercent").getAsBoolean();
                    }

                    
                    // imageHeight is required only in inch mode; in percent mode it stays 0 and is
                    // not used.
                    float imageHeight = 0;
                    if (isPercent == false) 
                        imageHeight = element.getAsJsonObject().get("imageHeight").getAsFloat();
    
                    // The default fill is dark gray; the components go as given to float color
                    // setters that take values from 0 to 1.
                    float[] colorRGB = {0.2f, 0.2f, 0.2f};
    
                    if (element.getAsJsonObject().has("color")) {
                        if (element.getAsJsonObject().get("color").isJsonArray()) {
                            JsonElement colorElement = element.getAsJsonObject().get("color");
                            // A color array shorter than three entries is ignored and the default
                            // stays; extra entries are not read.
                            if (colorElement.getAsJsonArray().size() >= 3) {
                                colorRGB[0] = colorElement.getAsJsonArray().get(0).getAsFloat(); // R (rojo)
                                colorRGB[1] = colorElement.getAsJsonArray().get(1).getAsFloat(); // G (verde)
                                colorRGB[2] = colorElement.getAsJsonArray().get(2).getAsFloat(); // B (azul)
                            }
                        }
                    }

                    // These five values describe the region in PDF points with the origin at the
                    // bottom left, and both branches must set them before drawing.
                    float minX = 0;
                    float minY = 0;
                    float width = 0;
                    float height = 0;
                    float pdfY = 0;
    
                    // In inch mode boundingBox holds four corner points as x,y pairs in top-origin
                    // coordinates, and the axis-aligned rectangle around them is used.
                    if (isPercent == false) {
                        float[] boundingBox = new float[8];
                        if (!element.getAsJsonObject().has("boundingBox")) {
                            throw new ParametersException("Error parsing options. boundingBox is required." + options);
                        }
                        
                        JsonElement boundingBoxElement = element.getAsJsonObject().get("boundingBox");
        
                        // Exactly eight numbers are required; any other length is rejected before
                        // values are read.
                        if (!boundingBoxElement.isJsonArray() || boundingBoxElement.getAsJsonArray().size() != 8) {
                            throw new ParametersException("Error parsing options. boundingBox must be an array of 8 floats." + options);
                        }
        
                        for (int i = 0; i < 8; i++) {
                            boundingBox[i] = boundingBoxElement.getAsJsonArray().get(i).getAsFloat();
                        }
        
                        // Convertir coordenadas de pulgadas a puntos (1 pulgada = 72 puntos)
                        for (int i = 0; i < boundingBox.length; i++) {
                            // Scaling by 72 turns inches into PDF points, so 1.5 inches becomes
                            // 108 points.
                            boundingBox[i] *= 72;
                        }
        
                        // Dimensiones de la página en puntos
                        imageHeight = imageHeight * 72;
                        
                        // Calcular los rectángulos a partir de los puntos
                        minX = Math.min(Math.min(boundingBox[0], boundingBox[6]), Math.min(boundingBox[2], boundingBox[4]));
                        // Taking min and max over all four corners lets the points come in any
                        // order or describe a slightly rotated box.
                        minY = Math.min(Math.min(boundingBox[1], boundingBox[3]), Math.min(boundingBox[5], boundingBox[7]));
                        // Worked example: corners (1,1),(3,1),(3,2),(1,2) in inches give minX 72,
                        // minY 72, width 144 and height 72 points; with imageHeight 11 inches, or
                        // 792 points, pdfY becomes 792-72-72 = 648.
                        width = Math.max(Math.max(boundingBox[0], boundingBox[6]), Math.max(boundingBox[2], boundingBox[4])) - minX;
                        height = Math.max(Math.max(boundingBox[1], boundingBox[3]), Math.max(boundingBox[5], boundingBox[7])) - minY;
        
                        // Ajustar coordenadas al sistema de PDFBox usando la altura de la imagen
                        pdfY = imageHeight - minY - height;

                    } else {
                        // Calcular minX, minY, width, height a partir de % (bounding box) y el tamaño total del PDF
        
                        JsonElement boundingBoxElement = element.getAsJsonObject().get("boundingBox");
        
                        // Percent mode needs exactly four numbers in the order top, left, width,
                        // height.
                        if (boundingBoxElement == null || boundingBoxElement.isJsonArray() == false || boundingBoxElement.getAsJsonArray().size() != 4) { // 4 porcentajes tope, left, ancho, alto
                            throw new ParametersException("Error parsing options. When ispercent is true, boundingBox must be an array of 4 floats [top, left, width, height] in percentages." + options);
                        }
                
                        float topPercent = boundingBoxElement.getAsJsonArray().get(0).getAsFloat();
                        float leftPercent = boundingBoxElement.getAsJsonArray().get(1).getAsFloat();
                        float widthPercent = boundingBoxElement.getAsJsonArray().get(2).getAsFloat();
                        float heightPercent = boundingBoxElement.getAsJsonArray().get(3).getAsFloat();
   
                        // Dimensiones de la página en puntos de PDFBox
                        float pageWidth = page.getMediaBox().getWidth();
                        // The media box size is used, so percentages are relative to the full
                        // page.
                        float pageHeight = page.getMediaBox().getHeight();
                    
                        // Convertir porcentajes a coordenadas absolutas en puntos
                        minX = (leftPercent / 100) * pageWidth;
                        // Worked example: on a 612 by 792 page, [10, 20, 50, 5] gives minX 122.4,
                        // top 79.2, width 306, height 39.6 and pdfY 792-79.2-39.6 = 673.2.
                        float topInPoints = (topPercent / 100) * pageHeight;
                        width = (widthPercent / 100) * pageWidth;
                        height = (heightPercent / 100) * pageHeight;
                    
                        // Ajustar coordenadas Y para que sea compatible con PDFBox (origen en esquina inferior izquierda)
                        pdfY = pageHeight - topInPoints - height;
                    }                   
   
                    
                    // Text inside the box switches from adding an annotation to drawing into the
                    // page content.
                    String textInside = null;

                    if (element.getAsJsonObject().has("addtextinside"))
                        textInside = element.getAsJsonObject().get("addtextinside").getAsString();                
 
                    // A missing or empty text takes the annotation branch below.
                    if ( (textInside != null) && (textInside.isEmpty() == false)) { // Escribir el texto

                        float[] textColorRGB = {1.0f, 1.0f, 1.0f}; // Blanco

                    
                        if (element.getAsJsonObject().has("textcolor")) {
                            if (element.getAsJsonObject().get("textcolor").isJsonArray()) {
                                JsonElement textColorElement = element.getAsJsonObject().get("textcolor");
                                if (textColorElement.getAsJsonArray().size() >= 3) {
                                    textColorRGB[0] = textColorElement.getAsJsonArray().get(0).getAsFloat(); // R
                                    textColorRGB[1] = textColorElement.getAsJsonArray().get(1).getAsFloat(); // G
                                    textColorRGB[2] = textColorElement.getAsJsonArray().get(2).getAsFloat(); // B
                                }
                            }                        
                        }

                        // Without textsize the font is 70% of the box height, capped at 12 and
                        // never below 4: a 10-point box gives 7, a 72-point box gives 12, and a
                        // 4-point box gives 4.
                        float fontSize = Math.min(height * 0.7f, 12); // Ajusta según el tamaño del recuadro
                    
                        if (fontSize < 4) // Mínimo 4
                            fontSize = 4;

                        // An explicit textsize replaces the computed size and ignores both the cap
                        // and the minimum.
                        if (element.getAsJsonObject().has("textsize"))
                            fontSize = element.getAsJsonObject().get("textsize").getAsFloat();

                        // Helvetica Bold is one of the standard 14 fonts, so no font file is
                        // embedded; text it cannot encode makes showText throw, and the whole call
                        // reports failure.
                        PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);

                        // APPEND draws over the existing content, the first true compresses the
                        // new stream, and the second true resets the graphics state first, so
                        // transforms left by the page content do not move the box.
                        try (PDPageContentStream contentStream = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND, true, true)) {                    
                                                
                        // Dibujar el rectángulo
                            contentStream.setNonStrokingColor(colorRGB[0], colorRGB[1], colorRGB[2]); // Color de relleno
                            // The rectangle is filled first, then stroked with a 2-point border in
                            // the same color, which widens the covered area by one point on each
                            // side.
                            contentStream.addRect(minX, pdfY, width, height);
                            contentStream.fill();
                        
                            contentStream.setStrokingColor(colorRGB[0], colorRGB[1], colorRGB[2]); // Color del borde
                            contentStream.setLineWidth(2); // Ancho del borde
                            contentStream.addRect(minX, pdfY, width, height);
                            contentStream.stroke();
                                            
                            // Escribir el texto dentro del rectángulo
                            contentStream.beginText();
                            contentStream.setFont(font, fontSize);
                            contentStream.setNonStrokingColor(textColorRGB[0], textColorRGB[1], textColorRGB[2]); // Color del texto
                        
                            // Calcular posiciones centradas
                            float textWidth = font.getStringWidth(textInside) / 1000 * fontSize;
                            // Centring uses the font's width in thousandths of an em scaled by
                            // fontSize; text wider than the box gives a negative offset and
                            // extends past both sides.
                            float textX = minX + (width - textWidth) / 2;
                            // The baseline is lowered by half the font size from the box centre,
                            // which places the text roughly in the middle of the box vertically.
                            float textY = pdfY + (height - fontSize) / 2;
                        
                            contentStream.newLineAtOffset(textX, textY);
                            contentStream.showText(textInside);
                            contentStream.endText();
                        }     
                    } else { // Añadir anotaciones
                        
                        // Crear la anotación de cuadrado (PDAnnotationSquare)
                        PDAnnotationSquare annotation = new PDAnnotationSquare();

                        // Definir el rectángulo de la anotación (coordenadas calculadas)
                        PDRectangle rect = new PDRectangle(minX, pdfY, width, height);
                        // The annotation takes the same rectangle that the drawn box would cover.
                        annotation.setRectangle(rect);

                        // Establecer el color del borde (RGB)
                        PDColor borderColor = new PDColor(colorRGB, PDDeviceRGB.INSTANCE); // Mismo valor que el color
                        // The border and interior both use the region color, so the square shows
                        // as a solid block in viewers that draw annotation colors.
                        annotation.setColor(borderColor);

                        // Establecer el color de relleno (InteriorColor)
                        PDColor fillColor = new PDColor(colorRGB, PDDeviceRGB.INSTANCE); // Mismo valor que el color
                        annotation.setInteriorColor(fillColor);

                        // Definir el estilo del borde de la anotación (opcional)
                        PDBorderStyleDictionary borderStyle = new PDBorderStyleDictionary();
                        borderStyle.setWidth(2); // Grosor de la línea del borde
                        annotation.setBorderStyle(borderStyle);

                        // The print flag makes viewers include the square when the document is
                        // printed.
                        annotation.setPrinted(true);

                        // Añadir la anotación a la página
                        page.getAnnotations().add(annotation);
                        
                    } 
                }                

                // Definir los permisos de acceso del PDF
                AccessPermission ap = new AccessPermission();

                // These flags become the permission bits of the standard security handler;
                // printing is the only permission left on.
                ap.setCanExtractContent(false); // Impede copiar el contenido del PDF (incluyendo textos).
                ap.setCanExtractForAccessibility(false); // Impede extraer información para programas de accesibilidad (como lectores de pantalla).
            
                // Permisos de impresión y modificación
                ap.setCanPrint(true); // Imprimir.
                ap.setCanModify(false); // Modificar
                ap.setCanFillInForm(false);  // Rellernar formulario. 
                ap.setCanAssembleDocument(false);  // Ensamblar documento.
                ap.setCanModifyAnnotations(false);
                ap.setCanExtractForAccessibility(false);  // Extraer contenido ESPECIFICO.
                ap.setCanModifyAnnotations(false); // Modificar anotaciones
                ap.setCanFillInForm(false);        // Rellenar formularios

                // The loop covers every annotation on every page, including those already in the
                // file and the squares just added.
                for ( PDPage page :  document.getPages())  {                    
                    
                    for (PDAnnotation annotation : page.getAnnotations()) {
                        // Locked, read-only and locked-contents are annotation flags that viewers
                        // honour when they offer editing.
                        annotation.setLocked(true);            // Bloquear para que no se pueda modificar
                        annotation.setReadOnly(true);
                        annotation.setLockedContents(true);
                        annotation.setPrinted(true);
                        
                        // Free-text annotations also have their visible contents replaced with a
                        // fixed string.
                        if (annotation instanceof PDAnnotationFreeText) {
                            PDAnnotationFreeText freeText = (PDAnnotationFreeText) annotation;
                            freeText.setReadOnly(true);
                            freeText.setPrinted(true);
                            freeText.setLocked(true);
                            freeText.setLockedContents(true);
                            freeText.setContents("OFUSCADO");
                        }                            
                                                       
                    }
                } // pages                 
           
                
                // Failures while setting the marked flag are ignored, so they never stop the save.
                try {
                    // Marcar el documento como etiquetado
                    document.getDocumentCatalog().getMarkInfo().setMarked(true);                
                } catch (Exception e) {} 
                
                // Configurar protección con políticas de acceso
                StandardProtectionPolicy spp = new StandardProtectionPolicy("", "", ap);
                // 128 is the key length in bits for the standard security handler; protect only
                // records the policy, and encryption takes place when the document is saved.
                spp.setEncryptionKeyLength(128);
            
                // Aplicar seguridad
                document.protect(spp);

                // Guardar el PDF ofuscado
                document.save(outputPath);
                // The document is closed here on success; the finally block closes it again, which
                // does nothing.
                document.close();        
                nodePdfBoxResult.setSuccess(true);
                nodePdfBoxResult.setMessage("PDF ofuscado correctamente.");
                result = resultObj.toJson(nodePdfBoxResult);
                
            } else {
                // Reached when the options are missing, are not an object, or lack the array key;
                // the message includes the raw options text.
                throw new ParametersException("Error parsing options. resultObfuscate is required." + options);
            }
        } catch (Exception e) {
            // Any failure, including a bad page number or a missing field in one region, stops the
            // whole call; no output file is saved because save comes last.
            nodePdfBoxResult.setSuccess(false);
            nodePdfBoxResult.setMessage("Error al procesar el fichero." + e.getMessage());
            result = resultObj.toJson(nodePdfBoxResult);
        } finally {
            // After an error the document is still open, and it is closed here.
            if (document != null) {
                try {
                    document.close();
                } catch (IOException e) {}
            }
        }
    
        return result;
    }
    
          

    
    
    



 /**
  * Runs pdfToText on a sample form with page-keyed output and page markers, and prints the JSON;
  * "-empty-" skips the text file.
  */
 public static void main(String[] args) {
        NodePdfboxUtils nodePdfboxUtils = new NodePdfboxUtils();
        String pdfPath="/data/samples/sample-form.pdf";
        String outputPath = "-empty-";
        String options = "{\"responseInPages\":true, \"pageIndicator\":true}";

        String result = nodePdfboxUtils.pdfToText(pdfPath,outputPath, options);
        System.out.println(result);

    }




   
}
