package com.lcw.daodaopic.entity;

import java.util.List;

/**
 * One page of desktop wallpapers from the wallpaper source: res.wallpaper.
 */
public class WallPaperPcEntity {

    private ResBean res;

    public ResBean getRes() {
        return res;
    }

    public static class ResBean {

        private List<WallpaperBean> wallpaper;

        public List<WallpaperBean> getWallpaper() {
            return wallpaper;
        }

        /**
         * One wallpaper: its categories, id, thumbnail and full-size addresses.
         */
        public static class WallpaperBean {

            private List<String> cid;
            private String id;
            private String thumb;
            private String wp;

            public List<String> getCid() {
                return cid;
            }

            public String getId() {
                return id;
            }

            public String getThumb() {
                return thumb;
            }

            public String getWp() {
                return wp;
            }
        }
    }
}
