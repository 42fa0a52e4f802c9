package listener;

/**
 * Result of a width:height ratio dialog: the chosen ratio, or cancel when the dialog is left
 * without one.
 */
public interface OnCutRatioListener {
    /**
     * Only the proportion of width to height matters; they are not pixel sizes.
     */
    void onRatioSelected(float width, float height);

    /**
     * Called instead of onRatioSelected when no ratio was chosen.
     */
    void cancel();
}
