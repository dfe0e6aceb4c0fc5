/*
 * Fetches a push detail by sending a GET to a caller-supplied URL and reports it to a TaskListener
 * as a ResponseGetPushDetail, which holds a response code and the parsed PushDetail. execute
 * builds the request first, then queues it on the promotion HTTPS queue once refreshSessionId
 * hands back a session, setting the session id and API key headers before that. The listener and
 * request sit in static fields shared with retryRequest, which resends the same request after a
 * forced login; each execute overwrites them.
 */
package com.lordetor.sdk.task.requestPush;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lordetor.sdk.ElcController;
import com.lordetor.sdk.callback.SessionListener;
import com.lordetor.sdk.callback.TaskListener;
import com.lordetor.sdk.util.network.SdkHttpRequestWithJsonObjectResponse;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;

public class GetPushDetailCMD {

    private static String TAG = GetPushDetailCMD.class.getSimpleName();

    private static TaskListener mListener;
    private static SdkHttpRequestWithJsonObjectResponse jsonObjReq;
    private static final String tag_json_obj = "json_obj_req_get_push_detail";

    /**
     * Requests the push detail from the given url
     */
    public static void execute(final Context context, String url , TaskListener listener) throws JSONException {

        mListener = listener;
        

        Log.d(TAG, "url: " + url);

        // A GET with no body override, so only the URL and headers carry the query.
        jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        ResponseGetPushDetail responseGetPushDetail = new ResponseGetPushDetail();
                        // The body is parsed straight into PushDetail; fields missing from the
                        // JSON stay at their defaults.
                        PushDetail pushDetail = new Gson().fromJson(response, PushDetail.class);

                        // Any successful response is reported as code 0. An empty body is not one:
                        // the request sends it to the error listener.
                        responseGetPushDetail.setResponseCode(0);
                        responseGetPushDetail.setPushDetail(pushDetail);

                        mListener.onResult(responseGetPushDetail);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // networkResponse is null when no HTTP response arrived, for example on a
                        // timeout or a lost connection, and that case falls to -1111.
                        NetworkResponse response = error.networkResponse;
                        ResponseGetPushDetail resp = new ResponseGetPushDetail();
                        try {
                            if (response != null)
                            {
                                Map<String, String> responseHeaders = response.headers;
                                // The server's own result code comes from the service-rscode
                                // header; service-rstext is only logged.
                                String rsCode = responseHeaders.get("service-rscode");
                                String rsText = responseHeaders.get("service-rstext");
                                Log.d(TAG, "RS Code: " + rsCode + ", RS Text: " + rsText);

                                // A header of "12" gives code 12; a missing header makes
                                // parseInt(null) throw, as does any non-numeric value, and the
                                // catch turns that into -1111.
                                int responseCode = Integer.parseInt(rsCode);
                                resp.setResponseCode(responseCode);
                            } 
                            else
                            {
                                resp.setResponseCode(-1111);
                            }
                        } catch (Exception e) {
                            resp.setResponseCode(-1111);
                        }
                        mListener.onResult(resp);
                    }
                });

        // Refresh lại SessionId
        ElcController.getInstance().refreshSessionId(context, new SessionListener() {

            @Override
            public void onRefreshed(String sessionId) {
                // Cập nhật lại sessionId vào header và gọi hàm request
                jsonObjReq.setSessionId(sessionId);
                jsonObjReq.setApiKey(ElcController.getInstance().getServiceApiKey(context));
                // Session id and API key are set before queuing, so the request never goes out
                // without them.
                ElcController.getInstance().addToHttpsRequestPromotionQueue(context, jsonObjReq, tag_json_obj);
            }
        });
    }

    /**
     * Needs execute to have run first. On failed login the listener receives code -1111.
     */
    public static void retryRequest(final Context context) {
        ElcController.getInstance().forceLogin(context, new SessionListener() {

            @Override
            public void onRefreshed(String sessionId) {
                // Cập nhật lại sessionId vào header và gọi hàm request
                // Nếu không login được thì trả về lỗi
                if (sessionId.length() == 0) {
                    ResponseGetPushDetail resp = new ResponseGetPushDetail();
                    resp.setResponseCode(-1111);
                    mListener.onResult(resp);
                } else {
                    // Only the session id is replaced; the API key set in execute stays on the
                    // reused request.
                    jsonObjReq.setSessionId(sessionId);
                    ElcController.getInstance().addToHttpsRequestPromotionQueue(context, jsonObjReq, tag_json_obj);
                }
            }
        });
    }
}
