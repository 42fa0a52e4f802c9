/*
 * Provides Robolectric shadows for PdfDocument, PdfRenderer and PdfRenderer.Page. Document keeps
 * one bitmap per started page and gives the app a Canvas over it. On writeTo it serialises each
 * bitmap as a JPEG image inside a small PDF with a cross-reference table. Renderer parses such a
 * file by pairing the k-th MediaBox with the k-th image stream. RendererPage reaches its
 * renderer's lists through Shadow.extract, so pages must come from a renderer whose constructor
 * parsed the file.
 */
package com.lcw.daodaopic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The phone's PDF engine for tests (the host graphics have neither Skia's PDF back end nor
 * pdfium): PdfDocument pages are drawn on bitmaps and written as a real PDF, one JPEG a page;
 * PdfRenderer reads such PDFs back.
 */
public final class PdfShadows {

    @Implements(PdfDocument.class)
    public static class Document {
        /**
         * Pages are kept in start order and never cleared, so page i of the written PDF is the
         * i-th startPage.
         */
        private final List<Bitmap> pages = new ArrayList<>();

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            pages.add(Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888));
            // The real Page is built reflectively around a Canvas over the bitmap just added, so
            // whatever the app draws on that page lands in that bitmap.
            return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                    ClassParameter.from(Canvas.class, new Canvas(pages.get(pages.size() - 1))),
                    ClassParameter.from(PdfDocument.PageInfo.class, info));
        }

        @Implementation
        protected void finishPage(PdfDocument.Page page) {
            // The bitmap stays in pages after finishing; writeTo reads all of them later.
            ReflectionHelpers.callInstanceMethod(page, "finish");
        }

        @Implementation
        protected void writeTo(OutputStream out) throws IOException {
            ByteArrayOutputStream pdf = new ByteArrayOutputStream();
            List<Integer> offsets = new ArrayList<>();
            StringBuilder kids = new StringBuilder();
            // Objects are numbered 1 for the catalog, 2 for the page tree, then three per page
            // (page, contents, image), so page i is object 3+3i. Two pages give kids "3 0 R 6 0 R
            // ".
            for (int i = 0; i < pages.size(); i++) {
                kids.append(3 + 3 * i).append(" 0 R ");
            }
            pdf.write("%PDF-1.4\n".getBytes());
            add(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>", null);
            add(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>", null);
            for (Bitmap page : pages) {
                int w = page.getWidth();
                int h = page.getHeight();
                // add numbers each object by its position in offsets, so id is the number the page
                // dictionary is about to get. For the first page, two offsets are held, so id is
                // 3, its contents are 4 and its image is 5.
                int id = offsets.size() + 1;
                add(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources"
                        + " << /XObject << /Im0 " + (id + 2) + " 0 R >> >> /Contents " + (id + 1) + " 0 R >>", null);
                // The content stream scales the unit-square image to w by h at the origin, which
                // fills the MediaBox. The empty dict leaves only /Length.
                add(pdf, offsets, "", ("q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q").getBytes());
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                page.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                // DCTDecode lets the JPEG bytes sit in the stream unchanged, and the renderer cuts
                // them back out by /Length.
                add(pdf, offsets, "/Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                        + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode", jpeg.toByteArray());
            }
            // Entry 0 is the free head. Each later entry is a 10-digit offset plus " 00000 n \n",
            // 20 bytes in all, listed in object-number order.
            StringBuilder xref = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
            for (int offset : offsets) {
                xref.append(String.format("%010d 00000 n \n", offset));
            }
            // startxref must hold the byte offset of the "xref" keyword, which is the buffer size
            // before the table is written.
            int start = pdf.size();
            pdf.write((xref + "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n"
                    + start + "\n%%EOF\n").getBytes());
            pdf.writeTo(out);
        }

        /** One object: a dictionary, or a stream when data is given (dict holds its other keys). */
        private static void add(ByteArrayOutputStream pdf, List<Integer> offsets, String dict, byte[] data)
                throws IOException {
            // The offset is taken before the header is written, so the xref points at "N 0 obj",
            // and N is the 1-based list size.
            offsets.add(pdf.size());
            String head = offsets.size() + " 0 obj\n";
            if (data == null) {
                pdf.write((head + dict + "\nendobj\n").getBytes());
            } else {
                pdf.write((head + "<< " + dict + " /Length " + data.length + " >>\nstream\n").getBytes());
                pdf.write(data);
                pdf.write("\nendstream\nendobj\n".getBytes());
            }
        }
    }

    @Implements(PdfRenderer.class)
    public static class Renderer {
        @RealObject
        PdfRenderer real;
        /**
         * images and sizes are parallel lists indexed by page number; both are filled only by the
         * constructor.
         */
        final List<byte[]> images = new ArrayList<>();
        final List<int[]> sizes = new ArrayList<>();

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            byte[] bytes;
            try (FileInputStream in = new FileInputStream(input.getFileDescriptor())) {
                bytes = in.readAllBytes();
            }
            // ISO-8859-1 maps each byte to exactly one char, so match positions in text are also
            // byte offsets into bytes.
            String text = new String(bytes, "ISO-8859-1");
            if (!text.startsWith("%PDF")) {
                throw new IOException("file not in PDF format or corrupted");
            }
            Matcher box = Pattern.compile("/MediaBox \\[0 0 (\\d+) (\\d+)\\]").matcher(text);
            // Because .*? does not cross line breaks, the match stays inside the image
            // dictionary's own line, which add writes on a single line.
            Matcher image = Pattern.compile("/Subtype /Image .*?/Length (\\d+) >>\nstream\n").matcher(text);
            // Parsing stops as soon as either pattern runs out, so a box without an image, or an
            // image without a box, is dropped.
            while (box.find() && image.find()) {
                sizes.add(new int[]{Integer.parseInt(box.group(1)), Integer.parseInt(box.group(2))});
                // image.end() is the first byte after "stream\n", so copying /Length bytes from
                // there yields exactly the JPEG.
                images.add(java.util.Arrays.copyOfRange(bytes, image.end(), image.end() + Integer.parseInt(image.group(1))));
            }
        }

        @Implementation
        protected int getPageCount() {
            return images.size();
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            // The real renderer is passed on so the page's shadow constructor can extract this
            // shadow and share its lists.
            return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                    ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
        }

        @Implementation
        protected void close() {
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class RendererPage {
        private Renderer renderer;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer owner, int index) {
            // Shadow.extract returns the owner's Renderer shadow, whose parsed lists are then read
            // by index.
            this.renderer = Shadow.extract(owner);
            this.index = index;
        }

        @Implementation
        protected int getWidth() {
            // Sizes come from the MediaBox; an index past the parsed pages throws
            // IndexOutOfBoundsException from List.get.
            return renderer.sizes.get(index)[0];
        }

        @Implementation
        protected int getHeight() {
            return renderer.sizes.get(index)[1];
        }

        /** Draws the page's picture over the clip (or the whole bitmap); a transform is not applied. */
        @Implementation
        protected void render(Bitmap destination, Rect clip, Matrix transform, int mode) {
            byte[] jpeg = renderer.images.get(index);
            Rect to = clip != null ? clip : new Rect(0, 0, destination.getWidth(), destination.getHeight());
            // A null source rect stretches the whole decoded JPEG to the target rect, whatever its
            // aspect ratio.
            new Canvas(destination).drawBitmap(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length), null, to, null);
        }

        @Implementation
        protected void close() {
        }
    }
}
