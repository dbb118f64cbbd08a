package com.dalsarel.model;

/**
 * A category tile of the home grid: its id, title and icon.
 */
public class CategoryModel {

    private String id;
    private String title;
    private int imgurl;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getImgurl() {
        return imgurl;
    }
}
