package com.velbevan.pdfbox;

/**
 * Both flags default to false, which gives a single combined text result with no page markers.
 */
public class PdfToTextOptions {

    /*
     * txt/csv inside will be separated by pages
     * */
    boolean pageIndicator = false;

    /*
     * if the response should be in pages
     * */
    boolean responseInPages = false;

    public boolean isPageIndicator() {
        return pageIndicator;
    }

    public void setPageIndicator(boolean pageIndicator) {
        this.pageIndicator = pageIndicator;
    }

    public boolean isResponseInPages() {
        return responseInPages;
    }

    public void setResponseInPages(boolean responseInPages) {
        this.responseInPages = responseInPages;
    }
}
