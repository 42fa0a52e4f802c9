package com.lcw.daodaopic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The phone's PDF engine for tests: Robolectric's host graphics have no Skia PDF back end and no
 * pdfium. PdfDocument pages are drawn on bitmaps (real pixels) and written as a real PDF with one
 * JPEG image a page; PdfRenderer reads such PDFs (single-image pages) back.
 * Use with @Config(shadows = {PdfShadows.Document.class, PdfShadows.Renderer.class, PdfShadows.RendererPage.class}).
 */
public final class PdfShadows {

    private PdfShadows() {
    }

    @Implements(PdfDocument.class)
    public static class Document {
        private final List<Bitmap> pages = new ArrayList<>();
        private final List<PdfDocument.PageInfo> infos = new ArrayList<>();

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            Bitmap bitmap = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
            pages.add(bitmap);
            return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                    ClassParameter.from(Canvas.class, new Canvas(bitmap)),
                    ClassParameter.from(PdfDocument.PageInfo.class, info));
        }

        @Implementation
        protected void finishPage(PdfDocument.Page page) {
            infos.add(page.getInfo());
            ReflectionHelpers.callInstanceMethod(page, "finish");
        }

        @Implementation
        protected List<PdfDocument.PageInfo> getPages() {
            return infos;
        }

        @Implementation
        protected void close() {
        }

        @Implementation
        protected void writeTo(OutputStream out) throws IOException {
            ByteArrayOutputStream pdf = new ByteArrayOutputStream();
            List<Integer> offsets = new ArrayList<>();
            int n = pages.size();
            StringBuilder kids = new StringBuilder();
            for (int i = 0; i < n; i++) {
                kids.append(3 + 3 * i).append(" 0 R ");
            }
            write(pdf, "%PDF-1.4\n");
            object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
            object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>");
            for (int i = 0; i < n; i++) {
                Bitmap page = pages.get(i);
                int w = page.getWidth();
                int h = page.getHeight();
                int id = 3 + 3 * i;
                object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h
                        + "] /Resources << /XObject << /Im0 " + (id + 2) + " 0 R >> >> /Contents " + (id + 1) + " 0 R >>");
                String draw = "q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q";
                object(pdf, offsets, "<< /Length " + draw.length() + " >>\nstream\n" + draw + "\nendstream");
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                page.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                offsets.add(pdf.size());
                write(pdf, (id + 2) + " 0 obj\n<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                        + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpeg.size()
                        + " >>\nstream\n");
                jpeg.writeTo(pdf);
                write(pdf, "\nendstream\nendobj\n");
            }
            int xref = pdf.size();
            StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
            for (int offset : offsets) {
                table.append(String.format("%010d 00000 n \n", offset));
            }
            table.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                    .append(xref).append("\n%%EOF\n");
            write(pdf, table.toString());
            pdf.writeTo(out);
        }

        private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String body) {
            offsets.add(pdf.size());
            write(pdf, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
        }

        private static void write(ByteArrayOutputStream pdf, String text) {
            byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
            pdf.write(bytes, 0, bytes.length);
        }
    }

    @Implements(PdfRenderer.class)
    public static class Renderer {
        final List<byte[]> images = new ArrayList<>();
        final List<int[]> sizes = new ArrayList<>();

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            byte[] bytes;
            try (FileInputStream in = new FileInputStream(input.getFileDescriptor())) {
                bytes = in.readAllBytes();
            }
            String text = new String(bytes, StandardCharsets.ISO_8859_1);
            if (!text.startsWith("%PDF")) {
                throw new IOException("file not in PDF format or corrupted");
            }
            Matcher boxes = Pattern.compile("/MediaBox \\[0 0 (\\d+) (\\d+)\\]").matcher(text);
            Matcher streams = Pattern.compile("/Subtype /Image .*?/Length (\\d+) >>\nstream\n").matcher(text);
            while (boxes.find() && streams.find()) {
                sizes.add(new int[]{Integer.parseInt(boxes.group(1)), Integer.parseInt(boxes.group(2))});
                int start = streams.end();
                byte[] jpeg = new byte[Integer.parseInt(streams.group(1))];
                System.arraycopy(bytes, start, jpeg, 0, jpeg.length);
                images.add(jpeg);
            }
        }

        @Implementation
        protected int getPageCount() {
            return images.size();
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                    ClassParameter.from(PdfRenderer.class, realRenderer),
                    ClassParameter.from(int.class, index));
        }

        @RealObject
        PdfRenderer realRenderer;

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
            this.renderer = Shadow.extract(owner);
            this.index = index;
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return renderer.sizes.get(index)[0];
        }

        @Implementation
        protected int getHeight() {
            return renderer.sizes.get(index)[1];
        }

        @Implementation
        protected void render(Bitmap destination, Rect clip, Matrix transform, int mode) {
            byte[] jpeg = renderer.images.get(index);
            Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            Canvas canvas = new Canvas(destination);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            if (transform != null) {
                Matrix matrix = new Matrix();
                matrix.setScale(getWidth() / (float) image.getWidth(), getHeight() / (float) image.getHeight());
                matrix.postConcat(transform);
                canvas.drawBitmap(image, matrix, paint);
            } else {
                Rect to = clip != null ? clip : new Rect(0, 0, destination.getWidth(), destination.getHeight());
                canvas.drawBitmap(image, null, new RectF(to), paint);
            }
        }

        @Implementation
        protected void close() {
        }
    }
}
