/*
 * Requests the missed-call list: execute refreshes the session, builds a POST to the service URL
 * plus "/MCAInfoCmd" with a JSON body holding the session id, and queues it. The reply is parsed
 * into ResponseGetMissCall and passed to the listener. A transport failure passes a
 * ResponseGetMissCall that holds only ResponseCodeMca.RESPONSE_ERROR. The listener and the last
 * built request live in static fields shared by every call, so a later execute replaces both, and
 * retryRequest resends whatever execute built last under a new login session.
 */
package com.ralrerio.mca.task.getMissCall;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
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
import org.json.JSONObject;

public class GetMissCallCMD {
	private static String TAG = GetMissCallCMD.class.getSimpleName();

    /**
     * Set by each execute and read by every callback, including retryRequest's; if a second
     * execute runs before the first reply arrives, both replies go to the newer listener.
     */
    private static TaskListener mListener;

    private static String tag_json_obj = "json_obj_req_get_miss_call";
    /**
     * Holds the last request that execute built; retryRequest resends this same object, so it
     * relies on an earlier execute having got this far.
     */
    private static SdkHttpRequestWithJsonObjectResponse jsonObjReq;
    
    public static void execute(final Context context, TaskListener listener) throws JSONException {
    	mListener = listener;
    	
    	// The URL, body and request are built only inside this callback, once a session id is
    	// available.
    	ElcController.getInstance().refreshSessionId(context, new SessionListener() {

			@Override
			public void onRefreshed(String sessionId) {
				try {
					/*
					 * Initial url service
					 */
					String baseUrl = ConfigManager.getInstance()
							.getUrlService(context);
					String url = baseUrl + "/MCAInfoCmd";

					/*
					 * Initial json request
					 */
					RequestGetMissCall jsonRequest = new RequestGetMissCall();
					jsonRequest.setSessionId(sessionId);

					// Serialized here only for the log and the parse check; a JSONException skips
					// queueing, and the listener then never gets a result.
					String json = new Gson().toJson(jsonRequest);
					// Validates the generated JSON
					new JSONObject(json);
					Log.d(TAG, "POST url: " + url + ", Json: " + json);

					/*
					 * Initial volley
					 */
					jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(
							Request.Method.POST, url, new Response.Listener<String>() {

								@Override
								public void onResponse(String response) {
									Log.d(TAG, response);

									// Gson fills only the keys present, so a reply without
									// responseCode leaves the field at 0.
									ResponseGetMissCall genericResponse = new Gson()
											.fromJson(response,
													ResponseGetMissCall.class);
									mListener.onResult(genericResponse);

								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									// A network error reaches mListener as code -2.
									error.printStackTrace();
									ResponseGetMissCall erResponse = new ResponseGetMissCall();
									erResponse.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
									mListener.onResult(erResponse);
								}
							}) {

						@Override
						public void setSessionId(String sessionId) {
							// a retry's new session goes into the body too
							super.setSessionId(sessionId);
							jsonRequest.setSessionId(sessionId);
						}

						// Recomputed each time the body is read, so after setSessionId the same
						// request object sends the new id; getBytes uses the platform default
						// charset.
						@Override
						public byte[] getBody() throws AuthFailureError {
							// The body is the JSON of the request, with its current session id.
							return new Gson().toJson(jsonRequest).getBytes();
						}
					};

					// Only a request that reached this line can later be resent by retryRequest.
					ElcController.getInstance().addToHttpsRequestMhssQueue(
							context, jsonObjReq, tag_json_obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
    }
    
    public static void retryRequest(final Context context) {
        // forceLogin yields a new session id, and the stored request is updated in place rather
        // than rebuilt, which works because its body is serialized at send time.
        ElcController.getInstance().forceLogin(context, new SessionListener() {

            @Override
            public void onRefreshed(String sessionId) {
                // An empty session id means nothing is resent and the listener gets -2.
                if (sessionId.length() != 0) {
                    // This goes through the override in execute, so both the base class and the
                    // JSON body get the new id.
                    jsonObjReq.setSessionId(sessionId);
                    ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
                } else {
                    ResponseGetMissCall erResponse = new ResponseGetMissCall();
                    erResponse.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                    mListener.onResult(erResponse);
                }
            }
        });
    }
}
