package task;

import android.graphics.Bitmap;

/**
 * Finds the lines two neighbouring images of a long image share, by comparing one hash a pixel
 * line (a row, or a column for side-by-side images). Colours are compared at 5 bits a channel, so
 * screenshots of one page match line for line.
 */
final class OverlapFinder {

    /** The fewest lines an overlap may have; shorter runs match by chance. */
    private static final int MIN_OVERLAP = 16;
    /** An overlap must change colour this many times along its lines, so plain areas don't count. */
    private static final int MIN_CHANGES = 4;
    /**
     * The step length / SAMPLES reads 256 to 511 pixels of a line from 256 pixels up, and every
     * pixel of a shorter line, which bounds the cost of each hash.
     */
    private static final int SAMPLES = 256;

    private OverlapFinder() {
    }

    /**
     * @param rows true for one hash a row (images joined top to bottom), false for one a column
     * @return the hash of every row or column, in order
     */
    static long[] lineHashes(Bitmap bitmap, boolean rows) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int lines = rows ? height : width;
        int length = rows ? width : height;
        int step = Math.max(1, length / SAMPLES);
        int[] buffer = new int[length];
        long[] hashes = new long[lines];
        for (int line = 0; line < lines; line++) {
            if (rows) {
                bitmap.getPixels(buffer, 0, width, 0, line, width, 1);
            } else {
                // A stride of 1 lays the column's pixels one after another in the buffer, like a
                // row.
                bitmap.getPixels(buffer, 0, 1, line, 0, 1, height);
            }
            long hash = 1125899906842597L;
            for (int i = 0; i < length; i += step) {
                // The shift drops the low 3 bits of every channel. The mask keeps 5 bits each of
                // red, green and blue and drops alpha and the bits shifted down from the next
                // channel.
                hash = 31 * hash + ((buffer[i] >> 3) & 0x1f1f1f);
            }
            hashes[line] = hash;
        }
        return hashes;
    }

    /** @return how many lines, at most limit, both images start with */
    static int commonStart(long[] a, long[] b, int limit) {
        int n = 0;
        // Stops at the first line that differs, at limit, or at the end of the shorter array.
        while (n < limit && n < a.length && n < b.length && a[n] == b[n]) {
            n++;
        }
        return n;
    }

    /** @return how many lines, at most limit, both images end with */
    static int commonEnd(long[] a, long[] b, int limit) {
        int n = 0;
        while (n < limit && n < a.length && n < b.length && a[a.length - 1 - n] == b[b.length - 1 - n]) {
            n++;
        }
        return n;
    }

    /**
     * @param previousEnd the line after the last one of the previous image that counts
     * @param start       the first line of the next image that counts
     * @param most        the most lines the overlap may have
     * @return the largest number of lines that end the previous image (before previousEnd) and
     * start the next one (from start), or 0 when they share none that tell them apart
     */
    static int overlap(long[] previous, int previousEnd, long[] next, int start, int most) {
        // Sizes are tried from the largest down, so the first match is the largest. A most below
        // MIN_OVERLAP returns 0 at once.
        for (int size = most; size >= MIN_OVERLAP; size--) {
            int from = previousEnd - size;
            // Sizes that reach outside either image are skipped.
            if (from < 0 || start + size > next.length) {
                continue;
            }
            boolean same = true;
            for (int i = 0; i < size; i++) {
                if (previous[from + i] != next[start + i]) {
                    same = false;
                    break;
                }
            }
            // A run of identical lines, such as a plain background, has no changes and is
            // rejected.
            if (same && changes(next, start, size) >= MIN_CHANGES) {
                return size;
            }
        }
        return 0;
    }

    /**
     * Counts the neighbouring lines inside the run whose hashes differ.
     */
    private static int changes(long[] lines, int start, int size) {
        int changes = 0;
        for (int i = start + 1; i < start + size; i++) {
            if (lines[i] != lines[i - 1]) {
                changes++;
            }
        }
        return changes;
    }
}
