/*
 * Mutable model of one stored promotion, with its click and image URLs, title, order, type, local
 * file path and display date. The static comparator sorts items by ascending order value. Equal
 * orders compare as 0, so a stable sort such as Collections.sort keeps their existing sequence.
 */
package com.ralrerio.mca.model;

import java.util.Comparator;

/**
 * One promotion (row of ads): click url, image url, title, order, type, local path and display date.
 */
public class AdsItem {
    private int id;
    /**
     * Starts as an empty string, unlike the other references, so getUrl returns "" rather than
     * null until a URL is set. Calling setUrl(null) undoes that.
     */
    private String url = "";
    private String image;
    private String title;
    private int order;
    private int type;
    private String path;
    private String time;

    /**
     * Lowest order first.
     */
    public static Comparator<AdsItem> OrderPriorityComparator = new Comparator<AdsItem>() {
        @Override
        public int compare(AdsItem a1, AdsItem a2) {
            // Compares explicitly instead of subtracting, so extreme values such as
            // Integer.MIN_VALUE against 1 cannot overflow and flip the sign. For example, 2 vs 5
            // gives -1 and 5 vs 5 gives 0.
            return a1.getOrder() < a2.getOrder() ? -1 : (a1.getOrder() == a2.getOrder() ? 0 : 1);
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
