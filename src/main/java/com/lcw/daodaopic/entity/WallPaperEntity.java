package com.lcw.daodaopic.entity;

import java.util.List;

/**
 * One page of phone wallpapers from the wallpaper source: res.vertical. Desktop results
 * ({@link WallPaperPcEntity}) are copied into the same item type.
 */
public class WallPaperEntity {

    private ResBean res;

    public ResBean getRes() {
        return res;
    }

    public static class ResBean {

        private List<VerticalBean> vertical;

        public List<VerticalBean> getVertical() {
            return vertical;
        }

        /**
         * One wallpaper: its categories, id, thumbnail and full-size addresses.
         */
        public static class VerticalBean {

            private List<String> cid;
            private String id;
            private String thumb;
            private String wp;

            public List<String> getCid() {
                return cid;
            }

            public void setCid(List<String> cid) {
                this.cid = cid;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getThumb() {
                return thumb;
            }

            public void setThumb(String thumb) {
                this.thumb = thumb;
            }

            public String getWp() {
                return wp;
            }

            public void setWp(String wp) {
                this.wp = wp;
            }
        }
    }
}
