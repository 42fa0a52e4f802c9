package listener;

/**
 * Result of the custom ratio dialog of the template jigsaw; the same calls as
 * {@link OnCutRatioListener}.
 */
public interface RatioChangeListener extends OnCutRatioListener {
}
