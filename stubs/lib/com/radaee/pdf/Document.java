// Stand-in for the Radaee PDF SDK's com.radaee.pdf.Document (a native PDF renderer that no
// registry serves and that cannot run on this host). OpenMem does not parse the PDF: it counts
// the page objects ("/Type /Page") and takes the first /MediaBox as every page's size (US Letter,
// 612 x 792 points, if there is none). Bytes that are not a PDF give the error code -3 (and one
// plain page).
package com.radaee.pdf;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Document {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[0-9.]+)\\s+(-?[0-9.]+)\\s+(-?[0-9.]+)\\s+(-?[0-9.]+)\\s*\\]");

    private int pageCount;
    private float pageWidth = 612;
    private float pageHeight = 792;

    public Document() {
    }

    /** Returns 0 when opened, -3 when the data is not a PDF. */
    public int OpenMem(byte[] data, String password) {
        Close();
        // The password argument is never read, so an encrypted file opens like any other here; the
        // real renderer needs it to decrypt such a file.
        String text = data == null ? "" : new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) {
            pageCount = 1;
            return -3;
        }
        int pages = 0;
        Matcher m = PAGE.matcher(text);
        while (m.find()) {
            pages++;
        }
        pageCount = Math.max(1, pages);
        Matcher box = MEDIA_BOX.matcher(text);
        if (box.find()) {
            try {
                float w = Math.abs(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1)));
                float h = Math.abs(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)));
                if (w > 0 && h > 0) {
                    pageWidth = w;
                    pageHeight = h;
                }
            } catch (NumberFormatException ignored) {
                // keep the default size
            }
        }
        return 0;
    }

    public int GetPageCount() {
        return pageCount;
    }

    public float GetPageWidth(int pageIndex) {
        return pageIndex >= 0 && pageIndex < pageCount ? pageWidth : 0;
    }

    public float GetPageHeight(int pageIndex) {
        return pageIndex >= 0 && pageIndex < pageCount ? pageHeight : 0;
    }

    public Page GetPage(int pageIndex) {
        return pageIndex >= 0 && pageIndex < pageCount ? new Page(pageWidth, pageHeight) : null;
    }

    public void Close() {
        pageCount = 0;
        pageWidth = 612;
        pageHeight = 792;
    }
}
