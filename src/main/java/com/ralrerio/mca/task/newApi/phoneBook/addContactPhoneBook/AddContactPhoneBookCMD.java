/*
 * Uploads a batch of contacts by POSTing them with the current session id to the service's
 * /contact endpoint, then hands the parsed ResponseAddContactPhoneBook to a TaskListener. execute
 * copies each ContactItem into a ContactAddPhoneBook and raises the SSL stack setting to 30000
 * before queueing; both answer callbacks set it back to 10000. retryRequest forces a new login and
 * resends the request stored by execute, with the new session written into its body. The request
 * and the listener are static, so a retry needs an earlier execute, and a later execute replaces
 * both.
 */
package com.ralrerio.mca.task.newApi.phoneBook.addContactPhoneBook;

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
import com.ralrerio.mca.model.ContactItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddContactPhoneBookCMD {
    private static String TAG = AddContactPhoneBookCMD.class.getSimpleName();
    private static SdkHttpRequestWithJsonObjectResponse jsonObjReq;
    private static String tag_json_obj = "json_obj_req_add_contact_phone_book";
    private static TaskListener mListener;

    /**
     * listContact is read only when onRefreshed runs. A null list throws NullPointerException in
     * the loop, which the JSONException catch does not handle.
     */
    public static void execute(final Context context, final ArrayList<ContactItem> listContact, TaskListener listener) throws JSONException {
        mListener = listener;
        ElcController.getInstance().refreshSessionId(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {
                try {
                    String urlService = ConfigManager.getInstance().getUrlService(context);
                    final String url = urlService + "/contact";
                    RequestAddContactPhoneBook request = new RequestAddContactPhoneBook();
                    request.setSessionId(sessionId);

                    List<ContactAddPhoneBook> listData = new ArrayList<>();
                    // Order is kept, so the i-th ContactItem becomes the i-th entry. An empty list
                    // yields an empty listContact in the body.
                    for(ContactItem item : listContact){
                        ContactAddPhoneBook contact = new ContactAddPhoneBook();
                        contact.setPhoneNumber(item.getPhoneNumber());
                        contact.setName(item.getName());
                        // Only the phone number and the name come from the item; the description
                        // is always sent as an empty string.
                        contact.setDescription("");
                        listData.add(contact);
                    }
                    request.setListContact(listData);

                    Gson gson = new Gson();
                    final String json = gson.toJson(request);
                    // validates the serialized body
                    new JSONObject(json);
                    Log.d(TAG, "POST url: " + url + ", Json: " + json);
                    jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(Request.Method.POST, url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.d(TAG, response);
                                    // set my pref connect time out defaults
                                    ElcController.getInstance().initSslHttpStack(10000);

                                    Gson gson = new Gson();
                                    ResponseAddContactPhoneBook resp = gson.fromJson(response, ResponseAddContactPhoneBook.class);
                                    mListener.onResult(resp);
                                }
                            }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();

                            // set my pref connect time out defaults
                            ElcController.getInstance().initSslHttpStack(10000);

                            ResponseAddContactPhoneBook resp = new ResponseAddContactPhoneBook();
                            // Only the code is set, so getListResult and getResponseDesc return
                            // null for this result.
                            resp.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                            mListener.onResult(resp);
                        }
                    }){
                        @Override
                        public void setSessionId(String sessionId) {
                            // a retry's new session goes into the body too
                            super.setSessionId(sessionId);
                            request.setSessionId(sessionId);
                        }

                        @Override
                        public byte[] getBody() throws AuthFailureError {
                            // Serialized at send time, so a session id set through retryRequest is
                            // included in the body.
                            return gson.toJson(request).getBytes();
                        }
                    };
                    // longer time out while the contacts are uploaded
                    ElcController.getInstance().initSslHttpStack(30000);
                    ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
                } catch (JSONException e) {
                    // An invalid body ends here. Nothing is queued, the SSL setting is left
                    // unchanged because the raise comes after validation, and the listener gets no
                    // result.
                    e.printStackTrace();
                }
            }
        });
    }

    public static void retryRequest(Context context){
        ElcController.getInstance().forceLogin(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {
                // An empty session id is treated as a failed login and reported as RESPONSE_ERROR
                // without resending.
                if(sessionId.length() == 0){
                    ResponseAddContactPhoneBook resp = new ResponseAddContactPhoneBook();
                    resp.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                    mListener.onResult(resp);
                }else{
                    // Goes through the override, so the body's session id is updated along with
                    // the request's own.
                    jsonObjReq.setSessionId(sessionId);
                    ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
                }
            }
        });
    }
}
