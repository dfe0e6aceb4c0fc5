/*
 * Promotion reply handed to PromotionResultListener: a response code and the list of promotions.
 * Both are settable, so the list stays null until it is set or mapped.
 */
package com.lordetor.sdk.task.getPromotion;

import java.util.List;

public class ResponseGetPromotion {
    private int responseCode;
    private List<PromotionDetail> listPromotion;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public List<PromotionDetail> getListPromotion() {
        return listPromotion;
    }

    public void setListPromotion(List<PromotionDetail> listPromotion) {
        this.listPromotion = listPromotion;
    }
}
