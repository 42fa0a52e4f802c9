package top.tordedor.foundation.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Writes an animated GIF (GIF89a) from Bitmaps. Each frame gets its own colour table of up to 256
 * colours, chosen by median cut, and its pixels are LZW-compressed as the format requires.
 * <p>
 * Call {@link #start(OutputStream)} first and {@link #finish()} last; in between the setters and
 * {@link #addFrame(Bitmap)} may come in any order. Delay and transparency apply to the frames
 * added after they are set. Frames are compressed as they are added and the whole file is written
 * at finish, so {@link #setSize(int, int)} may also come after the frames.
 */
public class AnimatedGifEncoder {

    /**
     * GIF codes are at most 12 bits wide, so the LZW table holds 4096 codes.
     */
    private static final int MAX_CODES = 4096;
    /**
     * Prime and about twice MAX_CODES, so the probe table is never more than half full.
     */
    private static final int HASH_SIZE = 8191;

    private OutputStream out;
    private boolean started;

    /** The size asked for with setSize; 0 while not set. */
    private int width;
    private int height;
    /** The largest frame added so far. */
    private int maxFrameWidth;
    private int maxFrameHeight;

    /** Frame delay in hundredths of a second. */
    private int delay;
    /** -1 writes no loop count (play once); 0 loops for ever. */
    private int repeat = -1;
    private boolean hasTransparent;
    private int transparentColor;

    /** The compressed frames, each with its control extension, descriptor and colour table. */
    private ByteArrayOutputStream frames;
    private int frameCount;

    /**
     * Begins a new GIF that {@link #finish()} writes to the stream.
     *
     * @return false if the stream is null
     */
    public boolean start(OutputStream os) {
        if (os == null) {
            return false;
        }
        out = os;
        frames = new ByteArrayOutputStream();
        frameCount = 0;
        maxFrameWidth = 0;
        maxFrameHeight = 0;
        started = true;
        return true;
    }

    /**
     * Sets how long each following frame is shown, in milliseconds (kept to hundredths).
     */
    public void setDelay(int ms) {
        // Rounds to the nearest hundredth: 45 ms → 5 (50 ms), 4 ms → 0. Negative values become 0.
        delay = Math.max(0, Math.round(ms / 10f));
    }

    /**
     * Sets how many times the animation plays again after the first time; 0 plays it for ever.
     * A negative count writes no loop count, so viewers play it once.
     */
    public void setRepeat(int iter) {
        // The loop count is a 16-bit field, so larger counts are stored as 65535.
        repeat = iter < 0 ? -1 : Math.min(iter, 0xFFFF);
    }

    /**
     * Makes pixels of this colour transparent in the following frames. An opaque colour matches
     * pixels of exactly that red, green and blue; a colour with alpha 0 instead matches every
     * pixel that is more than half transparent.
     */
    public void setTransparent(int color) {
        hasTransparent = true;
        transparentColor = color;
    }

    /**
     * Sets the size of the GIF's screen. It is widened where needed to hold every frame; frames
     * are placed at its top left corner. Without it the screen is the size of the largest frame.
     */
    public void setSize(int w, int h) {
        // Negative sizes become 0, which counts as not set.
        width = Math.max(0, w);
        height = Math.max(0, h);
    }

    /**
     * Adds the bitmap as the next frame.
     *
     * @return false if the encoder is not started, the bitmap is null, or it is larger than a GIF
     * allows (65535 pixels a side)
     */
    public boolean addFrame(Bitmap bitmap) {
        if (!started || bitmap == null) {
            return false;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // GIF stores width and height in 16 bits, and an empty bitmap has nothing to encode.
        if (w <= 0 || h <= 0 || w > 0xFFFF || h > 0xFFFF) {
            return false;
        }
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);

        boolean[] clear = null;
        if (hasTransparent) {
            clear = new boolean[argb.length];
            boolean anyClear = false;
            // Alpha 0 in the chosen colour switches matching from RGB to pixel alpha below 0x80.
            boolean byAlpha = (transparentColor >>> 24) == 0;
            int rgb = transparentColor & 0xFFFFFF;
            for (int i = 0; i < argb.length; i++) {
                int p = argb[i];
                boolean c = byAlpha ? (p >>> 24) < 0x80 : (p & 0xFFFFFF) == rgb;
                clear[i] = c;
                anyClear |= c;
            }
            // Without any matching pixel, the frame spends no table entry on transparency.
            if (!anyClear) {
                clear = null;
            }
        }

        byte[] indices = new byte[argb.length];
        // One entry is kept free for the transparent index, so the table never exceeds 256
        // entries.
        int[] palette = quantize(argb, clear, clear != null ? 255 : 256, indices);
        int transIndex = -1;
        int entries = palette.length;
        if (clear != null) {
            // The transparent index is the entry just after the palette, since clear pixels never
            // got a palette index.
            transIndex = entries++;
            for (int i = 0; i < indices.length; i++) {
                if (clear[i]) {
                    indices[i] = (byte) transIndex;
                }
            }
        }
        // The table size must be a power of two: the smallest 2^depth holding all entries, e.g.
        // 200 → depth 8, 3 → depth 2.
        int depth = 1;
        while ((1 << depth) < entries) {
            depth++;
        }

        ByteArrayOutputStream f = frames;
        // Graphic control extension: disposal "restore to background", transparency and delay.
        f.write(0x21);
        f.write(0xF9);
        f.write(4);
        // Disposal method 2 goes in bits 2–4. Bit 0 is set when a transparent index is given.
        f.write((2 << 2) | (transIndex >= 0 ? 1 : 0));
        writeShort(f, delay);
        // Transparent index, or 0 when bit 0 is off and viewers ignore it.
        f.write(Math.max(transIndex, 0));
        f.write(0);
        // Image descriptor at the screen's top left, with a local colour table.
        f.write(0x2C);
        writeShort(f, 0);
        writeShort(f, 0);
        writeShort(f, w);
        writeShort(f, h);
        // 0x80 marks a local colour table, and the low 3 bits hold depth − 1.
        f.write(0x80 | (depth - 1));
        // Entries past the palette, up to the power of two, are written black.
        for (int i = 0; i < (1 << depth); i++) {
            int c = i < palette.length ? palette[i] : 0;
            f.write((c >> 16) & 0xFF);
            f.write((c >> 8) & 0xFF);
            f.write(c & 0xFF);
        }
        // GIF does not allow a minimum code size below 2, even for a 1-bit table.
        writeLzw(indices, Math.max(2, depth), f);

        frameCount++;
        maxFrameWidth = Math.max(maxFrameWidth, w);
        maxFrameHeight = Math.max(maxFrameHeight, h);
        return true;
    }

    /**
     * Writes the whole GIF to the stream given to start and flushes it; the stream stays open.
     *
     * @return false if the encoder is not started, no frame was added, or writing failed
     */
    public boolean finish() {
        if (!started) {
            return false;
        }
        // Cleared before writing, so a second finish returns false until start is called again.
        started = false;
        if (frameCount == 0) {
            frames = null;
            return false;
        }
        try {
            // e.g. setSize(100, 50) with a 120×40 frame gives a 120×50 screen.
            int screenW = Math.max(width, maxFrameWidth);
            int screenH = Math.max(height, maxFrameHeight);
            out.write(new byte[]{'G', 'I', 'F', '8', '9', 'a'});
            // Logical screen descriptor: no global colour table, 8-bit colour resolution.
            writeShort(out, screenW);
            writeShort(out, screenH);
            // Flags 0x70: no global table, colour resolution 7 + 1 = 8 bits. The background index
            // and aspect byte follow as 0.
            out.write(0x70);
            out.write(0);
            out.write(0);
            // The NETSCAPE2.0 extension carries the loop count, and it is left out entirely for
            // play-once.
            if (repeat >= 0) {
                out.write(0x21);
                out.write(0xFF);
                out.write(11);
                out.write(new byte[]{'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0'});
                out.write(3);
                out.write(1);
                writeShort(out, repeat);
                out.write(0);
            }
            frames.writeTo(out);
            // GIF trailer.
            out.write(0x3B);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The buffered frames are dropped even when writing fails.
            frames = null;
        }
    }

    private static void writeShort(OutputStream os, int value) {
        try {
            os.write(value & 0xFF);
            os.write((value >> 8) & 0xFF);
        } catch (IOException e) {
            // Unchecked, so addFrame can write to its frame buffer without a throws clause.
            throw new IllegalStateException(e);
        }
    }

    // ---- colour reduction (median cut over 15-bit colours) ----

    /**
     * Chooses at most maxColors colours for the pixels not marked clear, and writes the index of
     * each pixel's colour into indices.
     *
     * @return the chosen colours as 0xRRGGBB
     */
    private static int[] quantize(int[] argb, boolean[] clear, int maxColors, byte[] indices) {
        // One bucket per 15-bit colour (5 bits each of red, green, blue) gives 32768 buckets. The
        // sums keep exact 8-bit averages.
        int[] count = new int[32768];
        long[] sumR = new long[32768];
        long[] sumG = new long[32768];
        long[] sumB = new long[32768];
        for (int i = 0; i < argb.length; i++) {
            if (clear != null && clear[i]) {
                continue;
            }
            int p = argb[i];
            int r = (p >> 16) & 0xFF;
            int g = (p >> 8) & 0xFF;
            int b = p & 0xFF;
            // e.g. r=255, g=128, b=7 → (31<<10)|(16<<5)|0 = 32256.
            int key = ((r >> 3) << 10) | ((g >> 3) << 5) | (b >> 3);
            count[key]++;
            sumR[key] += r;
            sumG[key] += g;
            sumB[key] += b;
        }
        int used = 0;
        for (int c : count) {
            if (c > 0) {
                used++;
            }
        }
        if (used == 0) {
            // Every pixel is transparent: one black entry keeps the colour table valid.
            return new int[]{0};
        }
        int[] colors = new int[used];
        int n = 0;
        for (int key = 0; key < 32768; key++) {
            if (count[key] > 0) {
                colors[n++] = key;
            }
        }

        // Each box is the range [boxLo, boxHi) of the colors array.
        int[] boxLo = new int[maxColors];
        int[] boxHi = new int[maxColors];
        int boxes = 1;
        boxLo[0] = 0;
        boxHi[0] = used;
        while (boxes < maxColors) {
            int best = -1;
            long bestScore = 0;
            int bestAxis = 0;
            for (int i = 0; i < boxes; i++) {
                // A box with one colour cannot be split.
                if (boxHi[i] - boxLo[i] < 2) {
                    continue;
                }
                int[] span = spans(colors, boxLo[i], boxHi[i]);
                // Splits along the widest component, with ties going to red, then green.
                int axis = span[0] >= span[1] && span[0] >= span[2] ? 0 : (span[1] >= span[2] ? 1 : 2);
                long population = 0;
                for (int j = boxLo[i]; j < boxHi[i]; j++) {
                    population += count[colors[j]];
                }
                // Score = (span + 1) × pixel count, so boxes that are both wide and heavily used
                // are split first.
                long score = (long) (span[axis] + 1) * population;
                if (score > bestScore) {
                    bestScore = score;
                    best = i;
                    bestAxis = axis;
                }
            }
            // Every box holds a single colour, so fewer than maxColors entries come back.
            if (best < 0) {
                break;
            }
            int split = splitBox(colors, boxLo[best], boxHi[best], bestAxis, count);
            // The upper half becomes a new box at the end, and the split box keeps the lower half.
            boxLo[boxes] = split;
            boxHi[boxes] = boxHi[best];
            boxHi[best] = split;
            boxes++;
        }

        int[] palette = new int[boxes];
        // Maps each 15-bit colour to its box, so indexing the pixels needs no search.
        short[] lookup = new short[32768];
        for (int i = 0; i < boxes; i++) {
            long total = 0;
            long r = 0;
            long g = 0;
            long b = 0;
            for (int j = boxLo[i]; j < boxHi[i]; j++) {
                int key = colors[j];
                total += count[key];
                r += sumR[key];
                g += sumG[key];
                b += sumB[key];
                lookup[key] = (short) i;
            }
            // Pixel-weighted mean of the box. total > 0 because every box holds only used colours.
            palette[i] = ((int) (r / total) << 16) | ((int) (g / total) << 8) | (int) (b / total);
        }
        for (int i = 0; i < argb.length; i++) {
            if (clear != null && clear[i]) {
                continue;
            }
            int p = argb[i];
            int key = (((p >> 16) & 0xFF) >> 3) << 10 | (((p >> 8) & 0xFF) >> 3) << 5 | ((p & 0xFF) >> 3);
            // Indices up to 255 fit as unsigned bytes and are read back with & 0xFF.
            indices[i] = (byte) lookup[key];
        }
        return palette;
    }

    private static int component(int key, int axis) {
        // axis 0 = red (bits 10–14), 1 = green (bits 5–9), 2 = blue (bits 0–4).
        return (key >> (10 - 5 * axis)) & 0x1F;
    }

    /** @return the range of red, green and blue within the box */
    private static int[] spans(int[] colors, int lo, int hi) {
        int[] min = {31, 31, 31};
        int[] max = {0, 0, 0};
        for (int j = lo; j < hi; j++) {
            for (int axis = 0; axis < 3; axis++) {
                int c = component(colors[j], axis);
                if (c < min[axis]) {
                    min[axis] = c;
                }
                if (c > max[axis]) {
                    max[axis] = c;
                }
            }
        }
        return new int[]{max[0] - min[0], max[1] - min[1], max[2] - min[2]};
    }

    /**
     * Sorts the box along the axis and cuts it where half of its pixels lie on each side.
     *
     * @return the first index of the upper half, strictly between lo and hi
     */
    private static int splitBox(int[] colors, int lo, int hi, int axis, int[] count) {
        // Sorting keys carry the component above the 15-bit colour, so the colour comes back out.
        for (int j = lo; j < hi; j++) {
            colors[j] = (component(colors[j], axis) << 15) | colors[j];
        }
        Arrays.sort(colors, lo, hi);
        long population = 0;
        for (int j = lo; j < hi; j++) {
            colors[j] &= 0x7FFF;
            population += count[colors[j]];
        }
        long half = population / 2;
        long seen = 0;
        // split stays within lo+1 .. hi-1, so both halves keep at least one colour, even when one
        // colour holds most pixels.
        int split = lo + 1;
        for (int j = lo; j < hi - 1; j++) {
            seen += count[colors[j]];
            split = j + 1;
            // e.g. counts 5, 1, 1, 1 → half 4. The first colour already reaches it, so split = lo
            // + 1.
            if (seen >= half) {
                break;
            }
        }
        return split;
    }

    // ---- LZW compression as GIF uses it ----

    /**
     * Writes the minimum code size and the compressed pixels in sub-blocks of up to 255 bytes,
     * ending with an empty block.
     */
    private static void writeLzw(byte[] pixels, int minCodeSize, ByteArrayOutputStream os) {
        os.write(minCodeSize);
        BitWriter bits = new BitWriter(os);
        // With minCodeSize 8: clear = 256, end = 257, first free code 258, and codes start 9 bits
        // wide.
        int clearCode = 1 << minCodeSize;
        int endCode = clearCode + 1;
        int codeSize = minCodeSize + 1;
        int nextCode = clearCode + 2;
        // Open-addressed table from (prefix code, next pixel) to the code of that string.
        int[] keys = new int[HASH_SIZE];
        int[] codes = new int[HASH_SIZE];
        Arrays.fill(keys, -1);

        bits.write(clearCode, codeSize);
        // pixels is never empty, since addFrame refuses empty bitmaps.
        int prefix = pixels[0] & 0xFF;
        for (int i = 1; i < pixels.length; i++) {
            int c = pixels[i] & 0xFF;
            // Pixel in bits 12–19 and prefix code (< 4096) in bits 0–11, so each pair gets its own
            // key.
            int key = (c << 12) | prefix;
            // key × 31 stays below 2^25, so the slot is never negative.
            int slot = (key * 31 + (key >>> 9)) % HASH_SIZE;
            boolean found = false;
            // There is always an empty slot to stop at, because the table is at most half full.
            while (keys[slot] != -1) {
                if (keys[slot] == key) {
                    found = true;
                    break;
                }
                slot = slot + 1 == HASH_SIZE ? 0 : slot + 1;
            }
            if (found) {
                prefix = codes[slot];
                continue;
            }
            bits.write(prefix, codeSize);
            // The decoder widens its codes once the table reaches the next power of two; it adds
            // its entries one code later than here, so the check comes before adding.
            if (nextCode >= (1 << codeSize) && codeSize < 12) {
                codeSize++;
            }
            // At 4096 codes, the prefix just written is the last code before the clear code resets
            // the table.
            if (nextCode < MAX_CODES) {
                keys[slot] = key;
                codes[slot] = nextCode++;
            } else {
                // The table is full: start a new one.
                bits.write(clearCode, codeSize);
                Arrays.fill(keys, -1);
                codeSize = minCodeSize + 1;
                nextCode = clearCode + 2;
            }
            prefix = c;
        }
        // Writes the pending string, then applies the same widening rule before the end code.
        bits.write(prefix, codeSize);
        if (nextCode >= (1 << codeSize) && codeSize < 12) {
            codeSize++;
        }
        bits.write(endCode, codeSize);
        bits.finish();
    }

    /** Packs codes least significant bit first into data sub-blocks. */
    private static final class BitWriter {

        private final ByteArrayOutputStream os;
        private final byte[] block = new byte[255];
        private int blockLength;
        private int accumulator;
        private int accumulatedBits;

        BitWriter(ByteArrayOutputStream os) {
            this.os = os;
        }

        void write(int code, int size) {
            // Fewer than 8 bits stay pending between calls, so a 12-bit code always fits in the
            // int.
            accumulator |= code << accumulatedBits;
            accumulatedBits += size;
            while (accumulatedBits >= 8) {
                addByte(accumulator & 0xFF);
                accumulator >>>= 8;
                accumulatedBits -= 8;
            }
        }

        private void addByte(int b) {
            block[blockLength++] = (byte) b;
            // Sub-blocks hold at most 255 bytes, and a full one is written at once after its
            // length byte.
            if (blockLength == block.length) {
                flushBlock();
            }
        }

        private void flushBlock() {
            if (blockLength > 0) {
                os.write(blockLength);
                os.write(block, 0, blockLength);
                blockLength = 0;
            }
        }

        void finish() {
            // Leftover bits are padded with zeros to a whole byte.
            if (accumulatedBits > 0) {
                addByte(accumulator & 0xFF);
            }
            accumulator = 0;
            accumulatedBits = 0;
            flushBlock();
            // A zero-length block ends the image data.
            os.write(0);
        }
    }
}
