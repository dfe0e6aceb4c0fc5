/*
 * Loads one page of promotions from the URL that ConfigManager supplies. execute builds a GET with
 * a page parameter, refreshes the session id and queues the request on the promotion queue. A JSON
 * array reply is mapped by Gson to a list of PromotionDetail with response code 0. Errors take
 * their code from the service-rscode response header, falling back to -1111. The listener and
 * request sit in static fields, so retryRequest, which forces a login and re-sends that request,
 * must follow execute.
 */
package com.lordetor.sdk.task.getPromotion;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lordetor.sdk.ElcController;
import com.lordetor.sdk.callback.SessionListener;
import com.lordetor.sdk.callback.TaskListener;
import com.lordetor.sdk.task.config.ConfigManager;
import com.lordetor.sdk.util.network.SdkHttpRequestWithJsonArrayResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GetPromotionCMD {
    private static String TAG = GetPromotionCMD.class.getSimpleName();
    private final static String tag_json_obj = "json_obj_req_get_promotion";
    private static TaskListener mListener;
    private static SdkHttpRequestWithJsonArrayResponse jsonObjReq;

    public static void execute(final Context context, int page, TaskListener listener) throws JSONException {
        mListener = listener;
        String url = ConfigManager.getInstance().getUrlPromotion(context) + "/get-promotion";

        // The page number is appended as given; for example, page 2 yields
        // ".../get-promotion?page=2".
        url += "?page=" + page;
        Log.d(TAG, "url: " + url);
        jsonObjReq = new SdkHttpRequestWithJsonArrayResponse(Request.Method.GET, url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, response.toString());
                        ResponseGetPromotion resp = new ResponseGetPromotion();
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic element type, so the
                        // entries come back as PromotionDetail objects rather than untyped maps.
                        List<PromotionDetail> listPromotion = gson.fromJson(response.toString(), new TypeToken<List<PromotionDetail>>() {
                        }.getType());
                        // 0 is set only here on success; every error path sets a header-derived
                        // code or -1111.
                        resp.setResponseCode(0);
                        resp.setListPromotion(listPromotion);
                        mListener.onResult(resp);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                NetworkResponse response = error.networkResponse;

                ResponseGetPromotion resp = new ResponseGetPromotion();
                try {
                    if (response != null) {
                        Map<String, String> headers = response.headers;
                        String rsCode = headers.get("service-rscode");
                        String rsText = headers.get("service-rstext");
                        Log.d(TAG, "RS Code: " + rsCode + ", RS Text: " + rsText);

                        // parseInt throws on a missing or non-numeric header, for example a null
                        // rsCode, and the catch below turns that into -1111; a header of "403"
                        // would give code 403.
                        int code = Integer.parseInt(rsCode);
                        resp.setResponseCode(code);
                    } else {
                        // With no network response there are no headers to read, so the fixed
                        // -1111 is used.
                        resp.setResponseCode(-1111);
                    }
                } catch (Exception e) {
                    resp.setResponseCode(-1111);
                }
                mListener.onResult(resp);
            }
        });
        ElcController.getInstance().refreshSessionId(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {
                // The session id and API key are set before queuing, inside the refresh callback,
                // so the request is never queued without them.
                jsonObjReq.setSessionId(sessionId);
                jsonObjReq.setApiKey(ElcController.getInstance().getServiceApiKey(context));
                ElcController.getInstance().addToHttpsRequestPromotionQueue(context, jsonObjReq, tag_json_obj);
            }
        });
    }

    public static void retryRequest(final Context context) {
        // Force login to get a new session id
        ElcController.getInstance().forceLogin(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {
                // An empty session id from the forced login ends the retry with -1111 and does not
                // re-send.
                if (sessionId.length() == 0) {
                    ResponseGetPromotion resp = new ResponseGetPromotion();
                    resp.setResponseCode(-1111);
                    mListener.onResult(resp);
                } else {
                    jsonObjReq.setSessionId(sessionId);
                    ElcController.getInstance().addToHttpsRequestPromotionQueue(context, jsonObjReq, tag_json_obj);
                }
            }
        });
    }
}
