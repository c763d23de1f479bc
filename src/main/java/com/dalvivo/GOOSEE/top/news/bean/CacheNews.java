/*
 * Holds six string values for one cached message, all set together by the constructor and each
 * read or replaced through its own getter and setter. Nothing is checked, so null or empty values
 * pass through unchanged, and equality is by object identity because equals is not overridden.
 */
package com.dalvivo.GOOSEE.top.news.bean;

/**
 * Description:用于缓存消息
 */
public class CacheNews {
    private String contentNum;
    private String contentType;
    private String previous;
    private String projectId;
    private String projectShopNum;
    private String pushNum;

    /**
     * Arguments follow the field order; because all six are strings, passing two of them in
     * swapped order still compiles.
     */
    public CacheNews(String contentNum, String contentType, String previous, String projectId, String projectShopNum, String pushNum) {
        this.contentNum = contentNum;
        this.contentType = contentType;
        this.previous = previous;
        this.projectId = projectId;
        this.projectShopNum = projectShopNum;
        this.pushNum = pushNum;
    }

    public String getContentNum() {
        return contentNum;
    }

    public void setContentNum(String contentNum) {
        this.contentNum = contentNum;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getPrevious() {
        return previous;
    }

    public void setPrevious(String previous) {
        this.previous = previous;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectShopNum() {
        return projectShopNum;
    }

    public void setProjectShopNum(String projectShopNum) {
        this.projectShopNum = projectShopNum;
    }

    public String getPushNum() {
        return pushNum;
    }

    public void setPushNum(String pushNum) {
        this.pushNum = pushNum;
    }
}
