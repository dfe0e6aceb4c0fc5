/*
 * Generic callback; ActivateCMD passes a ResponseReqActivate, which listeners must cast.
 */
package com.lordetor.sdk.callback;

public interface TaskListener {
    void onResult(Object obj);
}
