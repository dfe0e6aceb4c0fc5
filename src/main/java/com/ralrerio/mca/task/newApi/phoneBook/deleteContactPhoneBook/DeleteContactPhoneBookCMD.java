package com.ralrerio.mca.task.newApi.phoneBook.deleteContactPhoneBook;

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

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Deletes the given contacts in one DELETE whose path carries the ids. A transport error, an empty
 * session id on retry or an empty id list (then nothing is sent) reaches the listener as response
 * code -2.
 */
public class DeleteContactPhoneBookCMD{
    private static SdkHttpRequestWithJsonObjectResponse jsonObjReq;
    /**
     * Held statically, so there is one listener at a time: a second call before the first answers
     * sends both results to the newer listener.
     */
    private static TaskListener mListener;
    private static String TAG = DeleteContactPhoneBookCMD.class.getSimpleName();
    private static String tag_json_obj = "json_obj_req_delete_contact_phone_book";

    public static void execute(final Context context, final ArrayList<String> listContact, TaskListener listener) throws JSONException {
        mListener = listener;

        // The session id is part of the URL, so the request is built only inside onRefreshed.
        ElcController.getInstance().refreshSessionId(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {
                if (listContact.isEmpty()) { // without ids the URL would be the delete-all one
                    ResponseDeleteContactPhoneBook resp = new ResponseDeleteContactPhoneBook();
                    resp.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                    mListener.onResult(resp);
                    return;
                }
                jsonObjReq = initRequestObj(context, sessionId, listContact);
                ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
            }
        });
    }

    private static SdkHttpRequestWithJsonObjectResponse initRequestObj(final Context context, String sessionId, ArrayList<String> listContact) {
        String url = ConfigManager.getInstance().getUrlService(context);
        url += "/contact/";

        url += sessionId;
        url += "/";

        // Numbers are joined with commas and added as they are, without URL encoding, e.g. ["12","34"]
        // gives sessionId + "/12,34," before the last character is cut. An empty list never comes
        // here: the cut would remove the "/" after the session id, which gives the delete-all URL.
        for (String number : listContact) {
            url += number + ",";
        }

        // drop the trailing separator
        url = url.substring(0, url.length() - 1);

        Log.d(TAG,"DELETE url: " + url);

        SdkHttpRequestWithJsonObjectResponse jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(Request.Method.DELETE,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                ResponseDeleteContactPhoneBook resp = new Gson().fromJson(response, ResponseDeleteContactPhoneBook.class);
                mListener.onResult(resp);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Only the code is set here, so the list and description stay null.
                ResponseDeleteContactPhoneBook resp = new ResponseDeleteContactPhoneBook();
                resp.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                mListener.onResult(resp);
            }
        });
        return jsonObjReq;
    }

    public static void retryRequest(final Context context, final ArrayList<String> listContact) {
        // Logs in again and rebuilds the URL from listContact with the new id, reporting to the
        // listener stored by the last execute.
        ElcController.getInstance().forceLogin(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {
                if (sessionId.length() == 0 || listContact.isEmpty()) { // sessionId khong hop le, or no ids
                    ResponseDeleteContactPhoneBook resp = new ResponseDeleteContactPhoneBook();
                    resp.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                    mListener.onResult(resp);
                } else { // sessionId hop le, tien hanh request DB
                    jsonObjReq = initRequestObj(context, sessionId, listContact);
                    ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
                }
            }
        });
    }
}
