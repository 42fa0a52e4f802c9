package com.lcw.daodaopic.view.puzzle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A jigsaw template: the areas a PuzzleView is cut into, one picture each. Each area is a convex
 * polygon given as x0, y0, x1, y1, ... in fractions (0 to 1) of the view's width and height, so
 * one layout fits any size.
 */
public class PuzzleLayout {

    private final List<float[]> areas;

    public PuzzleLayout(List<float[]> areas) {
        // The list is copied and made read-only, but the arrays are shared. Changing an array
        // afterwards changes the layout.
        this.areas = Collections.unmodifiableList(new ArrayList<>(areas));
    }

    public int getAreaCount() {
        return areas.size();
    }

    /** The polygon of area index, in fractions of the view's size. */
    public float[] getArea(int index) {
        // Returns the stored array itself, not a copy.
        return areas.get(index);
    }
}
