/*
 * Read-only promotion entry: id, image, title, link url, type, order and time. With no setters,
 * its values come in only by reflection, as in JSON mapping. AdsItem has matching fields and a
 * comparator on order.
 */
package com.lordetor.sdk.task.getPromotion;

public class PromotionDetail {
    private int id;
    private String image;
    private String title;
    private String url;
    private int type;
    private int order;
    private String time;

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public int getOrder() {
        return order;
    }

    public String getTime() {
        return time;
    }
}
