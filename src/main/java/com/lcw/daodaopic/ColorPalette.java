package com.lcw.daodaopic;

/**
 * The six background colours that list headers and cards cycle through by position.
 */
public class ColorPalette {

    /**
     * These are colour resource ids, not colour values; resolve them with a Context before
     * painting.
     */
    public static final int[] colors = {
            R.color.color_split_num_0,
            R.color.color_split_num_1,
            R.color.color_split_num_2,
            R.color.color_split_num_3,
            R.color.color_split_num_4,
            R.color.teal_00897B
    };

    private ColorPalette() {
    }
}
