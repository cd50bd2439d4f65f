/*
 * Stand-in for the platform's PDF renderer (pdfium, native), which Robolectric lacks; for runs
 * and tests only, never shipped in the app. It reads the document's page count and page size
 * from the file and renders nothing: each page stays as the caller cleared it.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Counts pages and reads the first integer MediaBox at origin 0 0 by regex, giving that size to
 * every page, or else 612 by 792.
 */
@Implements(PdfRenderer.class)
public class PdfRendererStandIn {

    @RealObject
    private PdfRenderer real;
    private int pages;
    private int width = 612, height = 792;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        String pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
        Matcher page = Pattern.compile("/Type\\s*/Page(?!s)").matcher(pdf);
        while (page.find()) {
            pages++;
        }
        Matcher box = Pattern.compile("/MediaBox\\s*\\[\\s*0\\s+0\\s+(\\d+)\\s+(\\d+)").matcher(pdf);
        if (box.find()) {
            width = Integer.parseInt(box.group(1));
            height = Integer.parseInt(box.group(2));
        }
        if (pages == 0) {
            throw new IOException("not a PDF document");
        }
    }

    @Implementation
    protected int getPageCount() {
        return pages;
    }

    /**
     * Unlike the platform renderer, which throws on an index out of range or on a page still open,
     * this checks neither.
     */
    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
    }

    @Implements(PdfRenderer.Page.class)
    public static class Page {

        @RealObject
        private PdfRenderer.Page real;

        private PdfRendererStandIn document() {
            return Shadow.extract(ReflectionHelpers.getField(real, "this$0"));
        }

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getWidth() {
            return document().width;
        }

        @Implementation
        protected int getHeight() {
            return document().height;
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }
    }
}
