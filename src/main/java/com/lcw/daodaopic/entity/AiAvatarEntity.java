package com.lcw.daodaopic.entity;

import java.util.List;

/**
 * The head segmentation service's answer, passed on by the app's server: the HTTP status and in
 * body.Data.Elements one cut-out image address per head found.
 */
public class AiAvatarEntity {

    private BodyBean body;
    private int statusCode;

    public BodyBean getBody() {
        return body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public static class BodyBean {

        /**
         * Data and Elements start with capitals to match the answer's keys, since fields are read
         * by name. Renaming them leaves them null.
         */
        private DataBean Data;

        public DataBean getData() {
            return Data;
        }

        public static class DataBean {

            /**
             * Any level missing from the answer stays null, so callers must check each step down
             * to the addresses.
             */
            private List<ElementsBean> Elements;

            public List<ElementsBean> getElements() {
                return Elements;
            }

            /**
             * One cut-out head.
             */
            public static class ElementsBean {

                private String ImageURL;

                public String getImageURL() {
                    return ImageURL;
                }
            }
        }
    }
}
