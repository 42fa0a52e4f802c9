package puzzles;

import com.lcw.daodaopic.view.puzzle.PuzzleLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The jigsaw templates for a number of pictures: rows of cells, columns of cells, one large cell
 * beside or above the others, and for two to four pictures slanted strips. Every layout has
 * exactly as many areas as pictures.
 */
public class PuzzleLayoutUtil {

    /** Horizontal shift of a slanted border between its two ends, as a fraction of the width. */
    private static final float SLANT = 0.1f;

    private PuzzleLayoutUtil() {
    }

    /** The layouts for count pictures (at least one), plainest first. */
    public static List<PuzzleLayout> getLayouts(int count) {
        // A count of zero or less is treated as one picture.
        int n = Math.max(1, count);
        // Keyed by their coordinates so that two recipes giving the same cells appear once.
        Map<String, List<float[]>> layouts = new LinkedHashMap<>();
        // At most four rows or columns. Since lines never exceeds n, every line holds at least one
        // cell.
        for (int lines = 1; lines <= Math.min(n, 4); lines++) {
            add(layouts, grid(spread(n, lines), false));
            add(layouts, grid(spread(n, lines), true));
        }
        if (n >= 3) {
            // One cell above n-1 cells. For n=3 this equals spread(3, 2) = [1, 2], and add() drops
            // the repeat.
            add(layouts, grid(new int[]{1, n - 1}, false));
            add(layouts, grid(new int[]{n - 1, 1}, false));
            add(layouts, grid(new int[]{1, n - 1}, true));
            add(layouts, grid(new int[]{n - 1, 1}, true));
        }
        if (n >= 2 && n <= 4) {
            add(layouts, slanted(n, false));
            add(layouts, slanted(n, true));
        }
        List<PuzzleLayout> result = new ArrayList<>();
        for (List<float[]> areas : layouts.values()) {
            result.add(new PuzzleLayout(areas));
        }
        return result;
    }

    /**
     * The key joins every area's coordinates in order. The first layout with a key is kept, so the
     * order stays plainest first.
     */
    private static void add(Map<String, List<float[]>> layouts, List<float[]> areas) {
        StringBuilder key = new StringBuilder();
        for (float[] area : areas) {
            key.append(Arrays.toString(area));
        }
        if (!layouts.containsKey(key.toString())) {
            layouts.put(key.toString(), areas);
        }
    }

    /** n split into lines parts as evenly as possible, the larger parts last. */
    private static int[] spread(int n, int lines) {
        int[] counts = new int[lines];
        for (int i = 0; i < lines; i++) {
            // The last n % lines parts get one extra cell: n=5 and lines=3 give [1, 2, 2].
            counts[i] = n / lines + (i >= lines - n % lines ? 1 : 0);
        }
        return counts;
    }

    /**
     * Equal rows (or, with columns set, equal columns), row i holding counts[i] equal cells.
     */
    private static List<float[]> grid(int[] counts, boolean columns) {
        List<float[]> areas = new ArrayList<>();
        for (int line = 0; line < counts.length; line++) {
            // All coordinates are fractions of the canvas, from 0 to 1.
            float a0 = line / (float) counts.length;
            float a1 = (line + 1) / (float) counts.length;
            for (int cell = 0; cell < counts[line]; cell++) {
                float b0 = cell / (float) counts[line];
                float b1 = (cell + 1) / (float) counts[line];
                // Each area is 8 floats: its corner x,y pairs, clockwise from top-left.
                areas.add(columns ? rect(a0, b0, a1, b1) : rect(b0, a0, b1, a1));
            }
        }
        return areas;
    }

    /** n side-by-side strips whose inner borders lean; rows instead of columns when set. */
    private static List<float[]> slanted(int n, boolean rows) {
        List<float[]> areas = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            float start0 = border(i, n, true), start1 = border(i, n, false);
            float end0 = border(i + 1, n, true), end1 = border(i + 1, n, false);
            // Corners in order round the strip; for rows the near end is the left edge.
            float[] quad = {start0, 0, end0, 0, end1, 1, start1, 1};
            if (rows) {
                // Same corner order as above, with x and y swapped.
                quad = new float[]{0, start0, 1, start1, 1, end1, 0, end0};
            }
            areas.add(quad);
        }
        return areas;
    }

    private static float border(int index, int n, boolean nearEnd) {
        // The outer borders stay straight so the strips cover the canvas exactly.
        if (index == 0 || index == n) {
            return index / (float) n;
        }
        // Inner borders all shift by the same SLANT, so they never cross. n ≤ 4 keeps SLANT below
        // 1/n, so the end strips keep some width: for n=4, the first strip's far end spans 0 to
        // 0.15.
        return index / (float) n + (nearEnd ? SLANT : -SLANT);
    }

    private static float[] rect(float left, float top, float right, float bottom) {
        return new float[]{left, top, right, top, right, bottom, left, bottom};
    }
}
