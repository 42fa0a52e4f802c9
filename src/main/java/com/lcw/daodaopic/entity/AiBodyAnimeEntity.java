/*
 * Maps a JSON response into nested beans via Gson. The top level holds a body, the response
 * headers and an integer status code, and the body nests a data object whose only field is an
 * image URL. A caller reaches the result through getBody().getData().getImageURL(). Any level may
 * be null when its key is absent from the JSON. There is no logic beyond getters and setters; all
 * mapping comes from field names and @SerializedName.
 */
package com.lcw.daodaopic.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AiBodyAnimeEntity {

    private BodyBean body;
    private HeadersBean headers;
    /**
     * Stays 0 when the JSON has no statusCode key, since Gson leaves unmatched fields at their
     * Java default.
     */
    private int statusCode;

    public BodyBean getBody() {
        return body;
    }

    public HeadersBean getHeaders() {
        return headers;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public void setHeaders(HeadersBean headers) {
        this.headers = headers;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Field names start with capitals because Gson matches JSON keys to field names exactly unless
     * renamed, so Data and RequestId must be spelled as the keys are.
     */
    public static class BodyBean {

        private DataBean Data;
        private String RequestId;

        public DataBean getData() {
            return Data;
        }

        public String getRequestId() {
            return RequestId;
        }

        public void setData(DataBean Data) {
            this.Data = Data;
        }

        public void setRequestId(String RequestId) {
            this.RequestId = RequestId;
        }

        public static class DataBean {

            /**
             * Address of the produced image; null if the response has no ImageURL key.
             */
            private String ImageURL;

            public String getImageURL() {
                return ImageURL;
            }

            public void setImageURL(String ImageURL) {
                this.ImageURL = ImageURL;
            }
        }
    }

    public static class HeadersBean {

        @SerializedName("Access-Control-Allow-Origin")
        private List<String> AccessControlAllowOrigin;
        /**
         * Connection and Date need no annotation because their field names already equal the JSON
         * keys.
         */
        private List<String> Connection;
        @SerializedName("Content-Length")
        private List<String> ContentLength;
        @SerializedName("Content-Type")
        private List<String> ContentType;
        private List<String> Date;
        @SerializedName("x-acs-request-id")
        private List<String> xacsrequestid;
        @SerializedName("x-acs-trace-id")
        private List<String> xacstraceid;

        public List<String> getAccessControlAllowOrigin() {
            return AccessControlAllowOrigin;
        }

        public List<String> getConnection() {
            return Connection;
        }

        public List<String> getContentLength() {
            return ContentLength;
        }

        public List<String> getContentType() {
            return ContentType;
        }

        public List<String> getDate() {
            return Date;
        }

        public List<String> getXacsrequestid() {
            return xacsrequestid;
        }

        public List<String> getXacstraceid() {
            return xacstraceid;
        }

        public void setAccessControlAllowOrigin(List<String> AccessControlAllowOrigin) {
            this.AccessControlAllowOrigin = AccessControlAllowOrigin;
        }

        public void setConnection(List<String> Connection) {
            this.Connection = Connection;
        }

        public void setContentLength(List<String> ContentLength) {
            this.ContentLength = ContentLength;
        }

        public void setContentType(List<String> ContentType) {
            this.ContentType = ContentType;
        }

        public void setDate(List<String> Date) {
            this.Date = Date;
        }

        public void setXacsrequestid(List<String> xacsrequestid) {
            this.xacsrequestid = xacsrequestid;
        }

        public void setXacstraceid(List<String> xacstraceid) {
            this.xacstraceid = xacstraceid;
        }
    }
}
