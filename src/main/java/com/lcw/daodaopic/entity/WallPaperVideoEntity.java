package com.lcw.daodaopic.entity;

import java.util.List;

/**
 * One page of video wallpapers from the wallpaper source: res.videowp, each with its cover image
 * and its video.
 */
public class WallPaperVideoEntity {

    private ResBean res;

    public ResBean getRes() {
        return res;
    }

    public static class ResBean {

        private List<VideowpBean> videowp;

        public List<VideowpBean> getVideowp() {
            return videowp;
        }

        /**
         * One video wallpaper.
         */
        public static class VideowpBean {

            private String id;
            private String img;
            private String video;

            public String getId() {
                return id;
            }

            public String getImg() {
                return img;
            }

            public String getVideo() {
                return video;
            }
        }
    }
}
