/*
 * Stand-in for android.graphics.pdf.PdfDocument, whose native PDF writer Robolectric does not have (there every
 * call fails with "document is closed"). Pages are drawn on a canvas that keeps the texts and images drawn on it;
 * writeTo writes a plain PDF 1.4 file with those texts (Helvetica) at their places and a frame where each image is.
 */
package stubs.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class StandInPdf {

    /** A page's canvas: keeps the PDF operators for what is drawn on it. */
    static final class PageCanvas extends Canvas {
        final StringBuilder ops = new StringBuilder();
        final int height;

        PageCanvas(int width, int height) {
            super(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
            this.height = height;
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            String escaped = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            // The paint's color and typeface are ignored here, where a real Canvas uses them; only
            // the text size is kept, with y flipped because PDF counts from the bottom.
            ops.append(String.format(java.util.Locale.US, "BT /F1 %.1f Tf %.1f %.1f Td (%s) Tj ET\n", paint.getTextSize(), x, height - y, escaped));
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
            // Only the outline of dst is drawn; the bitmap's pixels, src and paint are ignored,
            // where a real Canvas draws the image.
            ops.append(String.format(java.util.Locale.US, "%.1f %.1f %.1f %.1f re S\n", dst.left, height - dst.bottom, dst.width(), dst.height()));
        }
    }

    @Implements(PdfDocument.class)
    public static class Document {
        private final List<PdfDocument.PageInfo> infos = new ArrayList<>();
        private final List<String> contents = new ArrayList<>();

        /**
         * Nothing here checks for an unfinished page, unlike Android, which throws when startPage
         * comes before the current page is finished.
         */
        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                    ClassParameter.from(Canvas.class, new PageCanvas(info.getPageWidth(), info.getPageHeight())),
                    ClassParameter.from(PdfDocument.PageInfo.class, info));
        }

        @Implementation
        protected void finishPage(PdfDocument.Page page) {
            infos.add(page.getInfo());
            contents.add(((PageCanvas) page.getCanvas()).ops.toString());
        }

        @Implementation
        protected List<PdfDocument.PageInfo> getPages() {
            return infos;
        }

        /**
         * This close does nothing, so the document stays usable, unlike Android, where later calls
         * on a closed PdfDocument throw IllegalStateException.
         */
        @Implementation
        protected void close() {
        }

        @Implementation
        protected void writeTo(OutputStream out) throws IOException {
            ByteArrayOutputStream pdf = new ByteArrayOutputStream();
            List<Integer> offsets = new ArrayList<>();
            int n = infos.size();
            StringBuilder kids = new StringBuilder();
            for (int i = 0; i < n; i++) kids.append(4 + 2 * i).append(" 0 R ");
            List<String> objects = new ArrayList<>();
            objects.add("<< /Type /Catalog /Pages 2 0 R >>");
            objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>");
            objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
            for (int i = 0; i < n; i++) {
                PdfDocument.PageInfo info = infos.get(i);
                objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + info.getPageWidth() + " " + info.getPageHeight()
                        + "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
                byte[] stream = contents.get(i).getBytes(StandardCharsets.ISO_8859_1);
                objects.add("<< /Length " + stream.length + " >>\nstream\n" + contents.get(i) + "endstream");
            }
            write(pdf, "%PDF-1.4\n");
            for (int i = 0; i < objects.size(); i++) {
                offsets.add(pdf.size());
                write(pdf, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
            }
            int xref = pdf.size();
            write(pdf, "xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
            for (int offset : offsets) write(pdf, String.format("%010d 00000 n \n", offset));
            write(pdf, "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
            pdf.writeTo(out);
        }

        private static void write(ByteArrayOutputStream out, String text) {
            byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
            out.write(bytes, 0, bytes.length);
        }
    }
}
