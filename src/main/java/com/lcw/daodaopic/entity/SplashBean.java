package com.lcw.daodaopic.entity;

import java.util.List;

/**
 * The splash screen's settings (the PARAMS_SPLASH_CONTENT parameter): whether to show it, how
 * long in milliseconds, and the images to pick one from, each with the page it opens.
 */
public class SplashBean {

    private boolean shown;
    /**
     * For example, 3000 keeps the splash for three seconds.
     */
    private long delayTime;
    /**
     * A missing key leaves this null, not an empty list.
     */
    private List<ContentBean> content;

    public boolean isShown() {
        return shown;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public List<ContentBean> getContent() {
        return content;
    }

    /**
     * One splash image and the page a tap on it opens.
     */
    public static class ContentBean {

        private String imageUrl;
        private String httpUrl;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getHttpUrl() {
            return httpUrl;
        }
    }
}
