/*
 * Callback that receives the promotion reply with its response code.
 */
package com.lordetor.sdk.callback;

import com.lordetor.sdk.task.getPromotion.ResponseGetPromotion;

public interface PromotionResultListener {
    void onResultPromotion(ResponseGetPromotion response);
}
