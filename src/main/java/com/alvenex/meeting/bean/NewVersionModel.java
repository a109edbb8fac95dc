package com.alvenex.meeting.bean;

/**
 * The newest version of the app.
 */
public class NewVersionModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /** 版本号, three numbers such as 1.0.2 */
        private String number;
        /** 安装包地址 */
        private String url;
        /** 更新内容 */
        private String content;
        /** 1: 强制更新 */
        private int forceInstall;

        public String getNumber() {
            return number;
        }

        public String getUrl() {
            return url;
        }

        public String getContent() {
            return content;
        }

        public int getForceInstall() {
            return forceInstall;
        }
    }
}
