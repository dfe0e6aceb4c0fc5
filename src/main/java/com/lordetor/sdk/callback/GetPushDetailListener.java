/*
 * Callback that delivers one push message's details once they are fetched.
 */
package com.lordetor.sdk.callback;

import com.lordetor.sdk.task.requestPush.PushDetail;

public interface GetPushDetailListener {
    void onResult(PushDetail pushDetail);
}
