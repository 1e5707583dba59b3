package com.company.makmak.module.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 广告/轮播图. Java, because callers use both the setters and Kotlin property syntax.
 * category tells what a tap opens (2 web page at url, 4 item, 5 route, 6 article, id in url).
 */
public class AdvList {
    @SerializedName("picture")
    private String picture = "";
    @SerializedName("url")
    private String url = "";
    @SerializedName("title")
    private String title = "";
    @SerializedName("category")
    private int category;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCategory() {
        return category;
    }
}
