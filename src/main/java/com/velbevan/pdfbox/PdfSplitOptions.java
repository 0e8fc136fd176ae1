/*
 * Holds three split settings behind plain getters and setters; either constructor may be used, and
 * the three-argument one replaces every default.
 */
package com.velbevan.pdfbox;

public class PdfSplitOptions {


    /**
     * Starts at 1 under the no-argument constructor, while numberOfPages and recursive keep the
     * Java defaults 0 and false.
     */
    int startPage = 1;

    int numberOfPages;

    boolean recursive;

    public PdfSplitOptions() {
    }

    public PdfSplitOptions(int startPage, int numberOfPages, boolean recursive) {
        this.startPage = startPage;
        this.numberOfPages = numberOfPages;
        this.recursive = recursive;
    }

    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public int getNumberOfPages() {
        return numberOfPages;
    }

    public void setNumberOfPages(int numberOfPages) {
        this.numberOfPages = numberOfPages;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }
}
