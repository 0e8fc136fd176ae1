/*
 * Image settings: dpi starts at 0; b64 is a boxed Boolean, false by default, which setB64 may
 * null.
 */
package com.velbevan.pdfbox;

public class PdfToImageOptions {

    int dpi;
    Boolean b64 = false;

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public Boolean getB64() {
        return b64;
    }

    public void setB64(Boolean b64) {
        this.b64 = b64;
    }
}
