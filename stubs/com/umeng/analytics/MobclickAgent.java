// Stand-in for Umeng analytics (com.umeng.analytics): a plain stand-in that records nothing and uses no network.
package com.umeng.analytics;

/**
 * Page and event statistics; does nothing, since no data is collected.
 */
public class MobclickAgent {

    /** How page views would be collected. */
    public enum PageMode {
        AUTO,
        MANUAL
    }

    public static void setPageCollectionMode(PageMode mode) {
    }
}
