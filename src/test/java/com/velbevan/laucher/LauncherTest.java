package com.velbevan.laucher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquare;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDRadioButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs each command through its launcher's main as the caller does: Base64 arguments in, the
 * framed Base64 JSON decoded out. Surefire runs with a default charset that isn't UTF-8.
 */
class LauncherTest {

    /**
     * A fresh directory for each test, so file names such as one.pdf can repeat across tests
     * without clashing.
     */
    @TempDir
    Path dir;

    @Test
    void pdfInfoGivesPagesAndTitle() throws IOException {
        // Two pages, so pages must be 2, and pdf() always sets the title to Informe.
        String pdf = pdf("info.pdf", "Uno", "Dos");
        JsonObject data = run(PdfInfo::main, b64(pdf)).getAsJsonObject("data");

        assertEquals(2, data.get("pages").getAsInt());
        assertEquals("Informe", data.get("title").getAsString());
        // After main returns, the launcher must no longer hold the input PDF open.
        assertFalse(isOpen(pdf));
    }

    @Test
    void pdfToTextJoinsPagesWithMarkersAndWritesTheFile() throws IOException {
        String output = dir.resolve("out.txt").toString();
        // The arguments are input, output path and options; the accented text checks that UTF-8
        // survives in both the JSON and the written file.
        JsonObject result = run(PdfToText::main, b64(pdf("text.pdf", "Página 1", "Página 2 año")), b64(output),
                b64("{\"pageIndicator\":true}"));

        String text = result.get("data").getAsString();
        // Each page's extracted text ends with a space and a newline and is wrapped in [P:n] and
        // [/P:n] markers. Pages follow each other with no separator.
        assertEquals("[P:1]\nPágina 1 \n[/P:1][P:2]\nPágina 2 año \n[/P:2]", text);
        // The file holds exactly the returned text and is read as UTF-8.
        assertEquals(text, Files.readString(Path.of(output), StandardCharsets.UTF_8));
    }

    @Test
    void pdfToTextShowsFormFieldsOnTheirRow() throws IOException {
        File file = dir.resolve("form.pdf").toFile();
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.LETTER);
            document.addPage(page);
            PDAcroForm form = new PDAcroForm(document);
            document.getDocumentCatalog().setAcroForm(form);

            PDTextField name = new PDTextField(form);
            name.setPartialName("nombre");
            // The value is set straight on the field dictionary, so no appearance stream is built
            // for it.
            name.getCOSObject().setString(COSName.V, "Juan");
            place(name.getWidgets().get(0), page, 72, 600);

            PDRadioButton radio = new PDRadioButton(form);
            radio.setPartialName("opcion");
            List<PDAnnotationWidget> buttons = new ArrayList<>();
            // Only the middle button is in the selected state B. buttons.size() grows 0, 1, 2,
            // giving x positions 72, 112 and 152 on row 500.
            for (String option : new String[] { "Off", "B", "Off" }) {
                PDAnnotationWidget button = new PDAnnotationWidget();
                button.setAppearanceState(option);
                place(button, page, 72 + 40 * buttons.size(), 500);
                buttons.add(button);
            }
            radio.setWidgets(buttons);

            // Two checkboxes on row 400 at x 72 and 112. Only the first gets V set to its on state
            // Yes.
            PDCheckBox checked = checkBox(form, page, "si", 72);
            checked.getCOSObject().setName(COSName.V, "Yes");
            PDCheckBox unchecked = checkBox(form, page, "no", 112);

            form.setFields(List.of(name, radio, checked, unchecked));
            document.save(file);
        }

        // responseInPages makes data an object keyed by page number as text, here "1".
        JsonObject result = run(PdfToText::main, b64(file.getPath()), b64("-empty-"),
                b64("{\"responseInPages\":true}"));

        // The expected text follows the rows from top to bottom: y 600 gives Juan, y 500 gives the
        // three radio buttons with only the middle one marked, and y 400 gives the checked box and
        // then the unchecked one.
        assertEquals("\n Juan \n []  [X]  [] \n [X]  [] ", result.getAsJsonObject("data").get("1").getAsString());
    }

    @Test
    void pdfToImageWritesPngFilesAndBase64() throws IOException {
        String pdf = pdf("image.pdf", "Uno", "Dos", "Tres");
        String prefix = dir.resolve("page").toString();

        // Start 2 and end -1 on a three-page file give pages 2 and 3, since two files come back.
        // At 36 dpi a 612-point letter width becomes 612 * 36 / 72 = 306 pixels.
        JsonArray files = run(PdfToImage::main, b64(pdf), "2", "-1", b64(prefix), b64("{\"dpi\":36}"))
                .getAsJsonArray("data");
        assertEquals(2, files.size());
        for (int page = 2; page <= 3; page++) {
            // Each name is the prefix, the 1-based page number and .png.
            assertEquals(prefix + page + ".png", files.get(page - 2).getAsJsonObject().get("outputFileName").getAsString());
            assertEquals(306, ImageIO.read(new File(prefix + page + ".png")).getWidth());
        }

        JsonArray images = run(PdfToImage::main, b64(pdf), "1", "1", b64(prefix), b64("{\"dpi\":36,\"b64\":true}"))
                .getAsJsonArray("data");
        assertEquals(1, images.size());
        byte[] png = Base64.getDecoder().decode(images.get(0).getAsJsonObject().get("base64").getAsString());
        assertNotNull(ImageIO.read(new ByteArrayInputStream(png)));
        assertFalse(new File(prefix + "1.png").exists());
    }

    @Test
    void pdfSplitWritesEveryPartWhenRecursive() throws IOException {
        String base = dir.resolve("split").toString();
        String pdf = pdf("split.pdf", "1", "2", "3", "4", "5");
        // Five pages, starting at page 2, three pages per part, recursive: pages 2-4 then 5, so
        // two parts of 3 and 1 pages.
        JsonArray parts = run(PdfSplit::main, b64(pdf), b64(base),
                b64("{\"startPage\":2,\"numberOfPages\":3,\"recursive\":true}")).getAsJsonArray("data");

        assertFalse(isOpen(pdf));

        assertEquals(2, parts.size());
        int[] pages = { 3, 1 };
        for (int i = 0; i < parts.size(); i++) {
            assertEquals(base + "_part_" + (i + 1) + ".pdf", parts.get(i).getAsString());
            try (PDDocument part = Loader.loadPDF(new File(parts.get(i).getAsString()))) {
                assertEquals(pages[i], part.getNumberOfPages());
            }
        }
    }

    @Test
    void pdfObfuscateSavesAnEncryptedPdfWithTheBoxes() throws IOException {
        String output = dir.resolve("obfuscated.pdf").toString();
        // The first box is in percentages with overlay text. The second gives four x,y corners in
        // units of an image 11 high.
        JsonObject result = run(PdfObfuscate::main, b64(pdf("secret.pdf", "Secreto")), b64(output), b64(
                "{\"resultObfuscate\":[{\"page\":1,\"ispercent\":true,\"boundingBox\":[10,10,50,10],\"addtextinside\":\"OCULTO\"},"
                        + "{\"page\":1,\"imageHeight\":11,\"boundingBox\":[1,1,3,1,3,2,1,2]}]}"));

        assertTrue(result.get("success").getAsBoolean(), result.toString());
        try (PDDocument document = Loader.loadPDF(new File(output))) {
            assertTrue(document.isEncrypted());
            // The encryption permissions must forbid changing annotations, so the boxes can't be
            // edited in a viewer.
            assertFalse(new AccessPermission(document.getEncryption().getPermissions()).canModifyAnnotations());
            assertTrue(new PDFTextStripper().getText(document).contains("OCULTO"));
            PDAnnotationSquare box = (PDAnnotationSquare) document.getPage(0).getAnnotations().get(0);
            assertTrue(box.isLocked());
            // The expected rectangle fits the corner box scaled by 792 / 11 = 72 points per unit.
            // x 1 to 3 gives x 72 and width 144. y 1 to 2, measured from the top, gives bottom 792
            // - 2 * 72 = 648 and height 72.
            assertEquals(new PDRectangle(72, 648, 144, 72).toString(), box.getRectangle().toString());
        }
    }

    @Test
    void badArgumentsAndFilesAnswerWithSuccessFalse() throws IOException {
        String path = pdf("one.pdf", "Uno");
        String pdf = b64(path);
        String out = b64(dir.resolve("out").toString());

        assertError("Error.Invalid number of arguments.", run(PdfInfo::main));
        // The message ends with the path resolved against the working directory, not the temp dir.
        assertError("Error al procesar el fichero.Archivo no existe." + new File("missing.pdf").getAbsolutePath(),
                run(PdfInfo::main, b64("missing.pdf")));
        // Start page 2 of a one-page file. Unlike PdfSplit's, this message has no "Error al
        // procesar el fichero." prefix.
        assertError("Inicio de página incorrecto", run(PdfToImage::main, pdf, "2", "-1", out, b64("")));
        assertError("Error al procesar el fichero.Inicio de página incorrecto",
                run(PdfSplit::main, pdf, out, b64("{\"startPage\":2,\"numberOfPages\":1}")));
        // The input must be closed even when the split fails.
        assertFalse(isOpen(path));
        assertError("Error al procesar el fichero.NumberOfPages debe ser mayor que 0",
                run(PdfSplit::main, pdf, out, b64("{\"numberOfPages\":0}")));
    }

    @Test
    void badObfuscateOptionsAnswerWithSuccessFalse() throws IOException {
        String pdf = b64(pdf("one.pdf", "Uno"));
        String out = b64(dir.resolve("out.pdf").toString());
        String notArray = "{\"resultObfuscate\":{}}";
        // Only four numbers where eight corner coordinates are expected.
        String shortBox = "{\"resultObfuscate\":[{\"page\":1,\"imageHeight\":11,\"boundingBox\":[1,1,2,2]}]}";

        // Both messages end with the raw options JSON as it was sent.
        assertError("Error al procesar el fichero.Error parsing options. resultObfuscate must be an array." + notArray,
                run(PdfObfuscate::main, pdf, out, b64(notArray)));
        assertError("Error al procesar el fichero.Error parsing options. boundingBox must be an array of 8 floats."
                + shortBox, run(PdfObfuscate::main, pdf, out, b64(shortBox)));
    }

    private static void assertError(String message, JsonObject result) {
        assertFalse(result.get("success").getAsBoolean());
        assertEquals(message, result.get("message").getAsString());
    }

    /** Whether this process still holds the file open, read from the links in /proc/self/fd. */
    private static boolean isOpen(String path) throws IOException {
        // Resolved to its real path because the fd links point at resolved targets, and the temp
        // dir may sit behind a symlink.
        Path file = Path.of(path).toRealPath();
        try (Stream<Path> links = Files.list(Path.of("/proc/self/fd"))) {
            return links.anyMatch(link -> {
                try {
                    return Files.readSymbolicLink(link).equals(file);
                } catch (IOException e) {
                    // A descriptor can close or be unreadable between listing and reading, and
                    // such a link is treated as no match.
                    return false;
                }
            });
        }
    }

    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs a launcher and decodes the JSON that it prints between ```JSON: and ```. */
    private static JsonObject run(Consumer<String[]> main, String... args) {
        // Output is captured through System.out, so tests that run this concurrently would mix
        // their output.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The capture stream writes UTF-8 whatever the default charset is, and is decoded the same
        // way below.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            main.accept(args);
        } finally {
            // Restored in finally so that a throwing launcher doesn't leave later tests writing
            // into the buffer.
            System.setOut(stdout);
        }
        String text = printed.toString(StandardCharsets.UTF_8);
        int start = text.indexOf("```JSON:") + "```JSON:".length();
        // The payload runs from just after the opening marker to the next ``` fence.
        byte[] json = Base64.getDecoder().decode(text.substring(start, text.indexOf("```", start)));
        return JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A letter-size PDF titled "Informe", one page a text. */
    private String pdf(String name, String... pageTexts) throws IOException {
        File file = dir.resolve(name).toFile();
        try (PDDocument document = new PDDocument()) {
            // Every generated file gets this title, which pdfInfoGivesPagesAndTitle expects.
            document.getDocumentInformation().setTitle("Informe");
            for (String text : pageTexts) {
                PDPage page = new PDPage(PDRectangle.LETTER);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    // Helvetica's WinAnsi encoding covers the á and ñ used by the text test.
                    content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                    // Text starts one inch from the left edge at y 700 on the 792-point-high page.
                    content.newLineAtOffset(72, 700);
                    content.showText(text);
                    content.endText();
                }
            }
            document.save(file);
        }
        return file.getPath();
    }

    private static void place(PDAnnotationWidget widget, PDPage page, float x, float y) throws IOException {
        // Each widget is 20 by 20 points with its lower-left corner at (x, y), and it is added to
        // the page's annotations so that it shows up there.
        widget.setRectangle(new PDRectangle(x, y, 20, 20));
        page.getAnnotations().add(widget);
    }

    /** An unchecked checkbox at row 400 whose on state is /Yes. */
    private static PDCheckBox checkBox(PDAcroForm form, PDPage page, String name, float x) throws IOException {
        PDCheckBox box = new PDCheckBox(form);
        box.setPartialName(name);
        COSDictionary states = new COSDictionary();
        // The normal appearance names the states Yes and Off with empty streams, which gives the
        // box Yes as its on value.
        states.setItem(COSName.getPDFName("Yes"), new COSStream());
        states.setItem(COSName.Off, new COSStream());
        PDAppearanceDictionary appearance = new PDAppearanceDictionary();
        appearance.getCOSObject().setItem(COSName.N, states);
        box.getWidgets().get(0).setAppearance(appearance);
        place(box.getWidgets().get(0), page, x, 400);
        return box;
    }
}
