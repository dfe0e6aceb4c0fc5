/*
 * Callback that receives the parsed result of a configuration request.
 */
package com.lordetor.sdk.callback;

import com.lordetor.sdk.task.config.ResponseReqGetConfig;

public interface ConfigListener {
    void onResult(ResponseReqGetConfig response);
}
