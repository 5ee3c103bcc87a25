/*
 * The outer type has no state of its own. ShareResult carries a numeric status, a message, an
 * image and a url, all read-only and with no setters.
 */
package com.dalsabex.laundry.client.network.entity;

/**
 * 首页列表
 */
public class ShareResultEntities {

    /**
     * 首页的一条，status 为 0 时只提示 message
     */
    public static class ShareResult {
        private int status;
        private String message;
        private String image;
        private String url;

        public int getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }
    }
}
