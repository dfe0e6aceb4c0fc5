/*
 * Registers an email: execute refreshes the session, then POSTs to the service URL plus "/email" a
 * JSON body whose only field set here is the session id, and queues it. The reply is parsed into
 * ResponseRegisterEmail for the listener, and a transport failure yields one carrying only
 * ResponseCodeMca.RESPONSE_ERROR. The listener and the last request are static and shared by every
 * call; retryRequest forces a login and resends the stored request with the new session id.
 */
package com.ralrerio.mca.task.newApi.email.registerEmail;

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

public class RegisterEmailCMD {
	private static String TAG = RegisterEmailCMD.class.getSimpleName();

	/**
	 * Replaced by each execute and read by all callbacks when they fire, so overlapping calls
	 * report to the latest listener.
	 */
	private static TaskListener mListener;

	private static String tag_json_obj = "json_obj_req_register_email";
	/**
	 * Set by execute and reused by retryRequest, which therefore needs an execute to have built a
	 * request first.
	 */
	private static SdkHttpRequestWithJsonObjectResponse jsonObjReq;

	public static void execute(final Context context, TaskListener listener)
			throws JSONException {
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
							String url = baseUrl + "/email";

							/*
							 * Initial json request
							 */
							RequestRegisterEmail jsonRequest = new RequestRegisterEmail();
							jsonRequest.setSessionId(sessionId);

							// Built only for the log line and the parse check; a JSONException
							// there skips queueing and leaves the listener without a result.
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

											// Fields for keys the reply lacks keep Java defaults,
											// so a missing response code reads as 0.
											ResponseRegisterEmail genericResponse = new Gson()
													.fromJson(response
															.toString(),
															ResponseRegisterEmail.class);
											mListener.onResult(genericResponse);

										}
									}, new Response.ErrorListener() {

										@Override
										public void onErrorResponse(
												VolleyError error) {
											error.printStackTrace();
											

											ResponseRegisterEmail erResponse = new ResponseRegisterEmail();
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

								// The body is rebuilt on every read, so a new session id set
								// before a retry is what gets sent.
								@Override
								public byte[] getBody() throws AuthFailureError {
									// The body is the JSON of the request, with its current session id.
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
		// Retries reuse the stored request object rather than building a new one; only its session
		// id changes.
		ElcController.getInstance().forceLogin(context, new SessionListener() {

			@Override
			public void onRefreshed(String sessionId) {
				if (sessionId.length() == 0) {
					ResponseRegisterEmail erResponse = new ResponseRegisterEmail();
					erResponse.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
					mListener.onResult(erResponse);
				} else {
					// This goes through the override in execute, which also writes the id into the
					// JSON body.
					jsonObjReq.setSessionId(sessionId);
					ElcController.getInstance().addToHttpsRequestMhssQueue(
							context, jsonObjReq, tag_json_obj);
				}
			}
		});
	}
}
