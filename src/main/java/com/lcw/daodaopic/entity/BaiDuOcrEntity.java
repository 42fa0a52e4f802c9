package com.lcw.daodaopic.entity;

import java.util.List;

/**
 * Baidu OCR's answer with positions, passed on by the app's server: the recognised lines, each
 * with its text and its box in the image's pixels.
 */
public class BaiDuOcrEntity {

    /**
     * The field keeps Baidu's snake-case key, since it is read by name. A renamed field stays
     * null.
     */
    private List<WordsResult> words_result;

    public List<WordsResult> getWords_result() {
        return words_result;
    }

    /**
     * One recognised line. The selected flag is set on the device and travels with the line when
     * the list is passed on as JSON.
     */
    public static class WordsResult {

        private String words;
        private Location location;
        /**
         * The OCR answer does not carry this, so it reads as false. Because it is a field, a list
         * written out again keeps each line's choice.
         */
        private boolean selected;

        public String getWords() {
            return words;
        }

        public Location getLocation() {
            return location;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * The line's box: its top-left corner and size, in pixels.
         */
        public static class Location {

            /**
             * Values are in pixels of the image that was recognised, not of any view. A line with
             * left 10 and width 200 spans x from 10 to 210.
             */
            private int left;
            private int top;
            private int width;
            private int height;

            public int getLeft() {
                return left;
            }

            public int getTop() {
                return top;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }
        }
    }
}
