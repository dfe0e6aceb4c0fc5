/*
 * Activates an email with a pin code: execute refreshes the session, then POSTs to the service URL
 * plus "/email/active" a JSON body holding the session id, the pin code and the email, and queues
 * it. The reply becomes a ResponseActiveEmail for the listener, and a transport failure yields one
 * with only ResponseCodeMca.RESPONSE_ERROR set. The listener and the last request are static, so
 * every call shares them, and retryRequest resends the stored request after a forced login instead
 * of building a new one.
 */
package com.ralrerio.mca.task.newApi.email.activeEmail;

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

public class ActiveEmailCMD {
	private static String TAG = ActiveEmailCMD.class.getSimpleName();

	/**
	 * One listener for the whole class: each execute overwrites it, and every callback, including
	 * retryRequest's, reads it when it fires.
	 */
	private static TaskListener mListener;

	private static String tag_json_obj = "json_obj_req_active_email";
	/**
	 * Written by execute and resent by retryRequest, which needs an execute to have built a
	 * request first.
	 */
	private static SdkHttpRequestWithJsonObjectResponse jsonObjReq;

	/**
	 * email and pinCode are final so the session callback can capture them; they are written into
	 * the body only after the session refresh completes.
	 */
	public static void execute(final Context context, final String email,
			final String pinCode, TaskListener listener) throws JSONException {
		mListener = listener;

		ElcController.getInstance().refreshSessionId(context,
				new SessionListener() {

					@Override
					public void onRefreshed(String sessionId) {
						try {
							/*
							 * Initial url service
							 */
							String baseUrl = ConfigManager.getInstance()
									.getUrlService(context);
							String url = baseUrl + "/email/active";

							/*
							 * Initial json request
							 */
							RequestActiveEmail jsonRequest = new RequestActiveEmail();
							jsonRequest.setSessionId(sessionId);
							jsonRequest.setPinCode(pinCode);
							jsonRequest.setEmail(email);

							// This string is used only for logging and to check that it parses; if
							// the check throws, nothing is queued and the listener gets no result.
							String json = new Gson().toJson(jsonRequest);
							// Validates the generated JSON
							new JSONObject(json);
							Log.d(TAG, "POST url: " + url + ", Json: " + json);

							/*
							 * Initial volley
							 */
							jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(
									Request.Method.POST, url,
									new Response.Listener<String>() {

										@Override
										public void onResponse(String response) {
											Log.d(TAG, response);

											// Keys missing from the reply leave their fields at
											// Java defaults, so an absent response code reads as
											// 0.
											ResponseActiveEmail genericResponse = new Gson()
													.fromJson(response
															.toString(),
															ResponseActiveEmail.class);
											mListener.onResult(genericResponse);

										}
									}, new Response.ErrorListener() {

										@Override
										public void onErrorResponse(
												VolleyError error) {
											error.printStackTrace();
											

											ResponseActiveEmail erResponse = new ResponseActiveEmail();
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

								// Because the body is serialized at read time, a retry carries the
								// new session id along with the same pin code and email.
								@Override
								public byte[] getBody() throws AuthFailureError {
									// The body is the JSON of the request as it stands, carrying
									// its current session id, pin code and email.
									return new Gson().toJson(jsonRequest).getBytes();
								}
							};

							ElcController.getInstance()
									.addToHttpsRequestMhssQueue(context,
											jsonObjReq, tag_json_obj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	public static void retryRequest(final Context context) {
		// The old request object is reused, so the pin code and email from the last execute are
		// sent again with the fresh session id.
		ElcController.getInstance().forceLogin(context, new SessionListener() {

			@Override
			public void onRefreshed(String sessionId) {
				if (sessionId.length() == 0) {
					ResponseActiveEmail erResponse = new ResponseActiveEmail();
					erResponse.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
					mListener.onResult(erResponse);
				} else {
					// This calls the override inside execute, which updates both the base class
					// and the body's session id.
					jsonObjReq.setSessionId(sessionId);
					ElcController.getInstance().addToHttpsRequestMhssQueue(
							context, jsonObjReq, tag_json_obj);
				}
			}
		});
	}
}
