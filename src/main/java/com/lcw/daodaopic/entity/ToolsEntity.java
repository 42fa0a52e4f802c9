package com.lcw.daodaopic.entity;

import java.util.List;

/**
 * The app's tool list (the PARAMS_TOOLS_DATA parameter): categories, each with its tools. A
 * tool's tag names the screen that NewMainActivity opens for it.
 */
public class ToolsEntity {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One category of tools.
     */
    public static class DataBean {

        /**
         * The snake-case names follow the parameter's keys, which are read by name.
         */
        private String category_name;
        /** The icon's file name under the app directory's "tool" folder. */
        private String category_icon;
        private List<ItemsBean> items;

        public String getCategory_name() {
            return category_name;
        }

        public String getCategory_icon() {
            return category_icon;
        }

        public List<ItemsBean> getItems() {
            return items;
        }

        /**
         * One tool.
         */
        public static class ItemsBean {

            private String name;
            /**
             * This must match a tag that NewMainActivity knows, or the tool opens nothing for it.
             */
            private String tag;
            private String describe;
            /** 1 marks a popular tool, 0 a plain one. */
            private int is_hot;
            /** Whether the user picked it as a favourite; kept on the device, not sent. */
            private boolean checked;

            public String getName() {
                return name;
            }

            public String getTag() {
                return tag;
            }

            public String getDescribe() {
                return describe;
            }

            public int getIs_hot() {
                return is_hot;
            }

            public boolean isChecked() {
                return checked;
            }

            public void setChecked(boolean checked) {
                this.checked = checked;
            }
        }
    }
}
