/*
 * Fetches one page of the session's phone book contacts with an HTTP GET and passes the parsed
 * ResponseGetListContactPhoneBook to a TaskListener. execute refreshes the session id before
 * building and queueing the request. retryRequest forces a login first and reports an error
 * without sending if the new id is empty. The request and listener sit in static fields shared by
 * both paths, so a later execute replaces the listener for any reply still pending.
 */
package com.ralrerio.mca.task.newApi.phoneBook.getListContactPhoneBook;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lordetor.sdk.ElcController;
import com.lordetor.sdk.callback.SessionListener;
import com.lordetor.sdk.callback.TaskListener;
import com.lordetor.sdk.task.config.ConfigManager;
import com.lordetor.sdk.util.network.SdkHttpRequestWithJsonObjectResponse;
import com.google.gson.Gson;
import com.ralrerio.mca.common.ResponseCodeMca;

import org.json.JSONException;

public class GetListContactPhoneBookCMD {
    private static SdkHttpRequestWithJsonObjectResponse jsonObjReq;
    private static TaskListener mListener;
    private static String TAG = GetListContactPhoneBookCMD.class.getSimpleName();
    /**
     * This queue tag differs from the delete commands' tag, so requests queued here carry their
     * own label.
     */
    private static String tag_json_obj = "json_obj_req_get_list_contact_phone_book";

    /**
     * The listener is stored before the asynchronous refresh because the callbacks built in
     * initRequestObj read mListener, not this parameter. page is final so the anonymous
     * SessionListener can capture it.
     */
    public static void execute(final Context context, final int page, TaskListener listener) throws JSONException {
        mListener = listener;

        ElcController.getInstance().refreshSessionId(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {
                jsonObjReq = initRequestObj(context, page, sessionId);
                ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
            }
        });
    }

    private static SdkHttpRequestWithJsonObjectResponse initRequestObj(final Context context, int page, String sessionId) {
        String url = ConfigManager.getInstance().getUrlService(context);
        // The page goes in as the last path segment, e.g. page 2 with session id "abc" gives base
        // + "/contact/abc/2". The value is not range-checked, so 0 or a negative int is sent as
        // written.
        url += "/contact/" + sessionId + "/" + page;

        Log.d(TAG,"GET url: " + url);

        SdkHttpRequestWithJsonObjectResponse jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                // Fields absent from the body keep Gson defaults: responseCode 0 and null
                // references.
                ResponseGetListContactPhoneBook resp = new Gson().fromJson(response, ResponseGetListContactPhoneBook.class);
                mListener.onResult(resp);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Any Volley error is turned into a response carrying only
                // ResponseCodeMca.RESPONSE_ERROR, so the caller handles failure through onResult
                // rather than an exception.
                ResponseGetListContactPhoneBook resp = new ResponseGetListContactPhoneBook();
                resp.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                mListener.onResult(resp);
            }
        });
        return jsonObjReq;
    }

    /**
     * There is no listener parameter, so execute must have run earlier to set mListener. The same
     * page is requested again with the new session.
     */
    public static void retryRequest(final Context context, final int page) {
        ElcController.getInstance().forceLogin(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {
                if (sessionId.length() == 0) { // sessionId khong hop le
                    ResponseGetListContactPhoneBook resp = new ResponseGetListContactPhoneBook();
                    resp.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                    mListener.onResult(resp);
                } else { // sessionId hop le, tien hanh request DB
                    jsonObjReq = initRequestObj(context, page, sessionId);
                    ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
                }
            }
        });
    }
}
