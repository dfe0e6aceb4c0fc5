/*
 * Callback that hands back the account details fetched for the user.
 */
package com.lordetor.sdk.callback;

import com.lordetor.sdk.model.AccountInfo;

public interface GetAccountInfoListener {
    void onResult(AccountInfo accountInfo);
}
