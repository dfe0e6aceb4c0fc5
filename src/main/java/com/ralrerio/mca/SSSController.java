/*
 * Runs the app's server requests and local sign-out reset through one lazily created instance that
 * holds the application context. Each request method passes a command a TaskListener. The callback
 * casts the result to that command's response type and switches on its response code; an
 * invalid-session code makes the command's retryRequest run. Config values are saved to
 * preferences, and missed-call lists go to PageCallManager. Activation, deactivation, package and
 * detail responses go straight to the caller's listener before any code is checked. mContext is
 * assigned only in getInstance, so the instance methods depend on that call having run first.
 */
package com.ralrerio.mca;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lordetor.sdk.callback.TaskListener;
import com.lordetor.sdk.util.NetworkUtil;
import com.ralrerio.mca.common.ResponseCodeMca;
import com.ralrerio.mca.database.MissCallManager;
import com.ralrerio.mca.database.NotifyMeManager;
import com.ralrerio.mca.database.PackageManager;
import com.ralrerio.mca.database.PageCallManager;
import com.ralrerio.mca.database.PhoneBookManager;
import com.ralrerio.mca.database.SessionCallManager;
import com.ralrerio.mca.listener.McaConfigListener;
import com.ralrerio.mca.listener.McaListener;
import com.ralrerio.mca.task.getMcaConfig.GetMcaConfigCMD;
import com.ralrerio.mca.task.getMcaConfig.MCAConfigInfo;
import com.ralrerio.mca.task.getMcaConfig.ResponseGetMcaConfig;
import com.ralrerio.mca.task.getMissCall.GetMissCallCMD;
import com.ralrerio.mca.task.getMissCall.MCAInf;
import com.ralrerio.mca.task.getMissCall.ResponseGetMissCall;
import com.ralrerio.mca.task.newApi.service.activeMca.ActiveMcaCMD;
import com.ralrerio.mca.task.newApi.service.activeMca.ResponseActiveMCA;
import com.ralrerio.mca.task.newApi.service.deActiveMca.DeActiveMcaCMD;
import com.ralrerio.mca.task.newApi.service.deActiveMca.ResponseDeActiveMCA;
import com.ralrerio.mca.task.newApi.service.getDetailService.GetDetailServiceCMD;
import com.ralrerio.mca.task.newApi.service.getDetailService.ResponseGetDetailService;
import com.ralrerio.mca.task.newApi.service.getMyPackage.GetMyPackageCMD;
import com.ralrerio.mca.task.newApi.service.getMyPackage.ResponseGetMyPackage;
import com.ralrerio.mca.util.FileUtil;
import com.ralrerio.mca.util.PreferenceUtil;
import com.ralrerio.mca.util.TimeUtil;
import com.ralrerio.mca.util.ToastUtil;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;

/**
 * Class use to handle the main logic of this application
 */
public class SSSController {
    /**
     * Log tag shared by every Log.d call below, taken from the class's simple name.
     */
    private final String TAG = SSSController.class.getSimpleName();
    /**
     * Application context shared by every instance method; set once in getInstance and never
     * replaced.
     */
    private static Context mContext;
    private static SSSController mInstance;
    /**
     * Created empty together with the instance in getInstance.
     */
    private static HashSet<Integer> queue;
    private static final int KEY_SCHEDULE_GET_REG_ID_GCM = 0;
    /**
     * The product 10 * 1000 evaluates to 10000.
     */
    private static final long TIME_SCHEDULE_GET_REG_ID_GCM = 10 * 1000;

    /**
     * The first call creates the instance and also captures the application context and a new
     * empty queue. Later calls return that same object and leave all three fields untouched.
     */
    public static SSSController getInstance() {
        if (mInstance == null) {
            mInstance = new SSSController();
            mContext = SSSApplication.getContext();
            queue = new HashSet<>();
        }
        return mInstance;
    }

    /**
     * When NetworkUtil reports no connection, this shows the network error toast and returns
     * false. Otherwise it returns true with no side effect, so the caller decides whether to go
     * ahead.
     */
    public boolean checkNetwork() {
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            ToastUtil.makeToast(mContext.getResources().getString(R.string.toast_error_network));
            return false;
        }
        return true;
    }

    /**
     * Logout or un-registered
     *
     * @param context the given context
     */
    public void executeDeActive(Context context) {
        // The toast uses the given context for display, but its text comes from the application
        // context's resources.
        Toast.makeText(context, mContext.getResources().getString(R.string.toast_logout_success), Toast.LENGTH_SHORT).show();
        // Only local state is reset here: stored page calls, notify-me, phone book and package
        // data, profile preferences and photo, and the registration flag. Server-side deactivation is the job
        // of deActiveMca.
        PageCallManager.getInstance().resetDataPageCall();
        NotifyMeManager.getInstance().resetDataNotifyMe();
        PhoneBookManager.getInstance().resetDataPhoneBook();
        PackageManager.getInstance().resetDataPackage();
        PreferenceUtil.deletePref(context, "index_tab");
        PreferenceUtil.deletePref(context, "prefs_profile_email");
        PreferenceUtil.deletePref(context, "prefs_profile_date_of_birth");
        PreferenceUtil.deletePref(context, "prefs_profile_gender");
        PreferenceUtil.deletePref(context, "prefs_profile_name");
        // The boolean returned by delete is ignored, so a missing avatar file does not stop the
        // rest of the reset.
        FileUtil.avatarFile().delete();
        // The saved home tab goes back to index 0, so the next launch starts on the first tab.
        PreferenceUtil.setInt(context, "prefs_current_tab_home", 0);
        PreferenceUtil.setBoolean(context, "prefs_is_registered", false);
        // Restores the first-time config flag, so the state matches a fresh install rather than a
        // former registered session.
        PreferenceUtil.setBoolean(context, "prefs_is_first_time_get_config", true);
        // Builds today's midnight by zeroing hour, minute and second; milliseconds keep their
        // current value. This gives the start of the default sleep window.
        Calendar cl = Calendar.getInstance();
        cl.set(Calendar.HOUR_OF_DAY, 0);
        cl.set(Calendar.MINUTE, 0);
        cl.set(Calendar.SECOND, 0);
        PreferenceUtil.setString(mContext, "prefs_config_start_sleep_time", TimeUtil.convertSleepDateToString(cl.getTime()));
        // Only the hour changes, so minute and second stay 0. For example, 00:00:00 becomes
        // 06:00:00 on the same day, which makes the default sleep window six hours long.
        cl.set(Calendar.HOUR_OF_DAY, 6);
        PreferenceUtil.setString(mContext, "prefs_config_finish_sleep_time", TimeUtil.convertSleepDateToString(cl.getTime()));


    }


    /**
     * Delete all data in database
     */
    private void deleteAllDataFromDB() {
        // Empties the page-call, session-call and missed-call tables in that order; the other
        // stores are not touched here.
        PageCallManager.getInstance().deleteAllDataFromDB();
        SessionCallManager.getInstance().deleteAllDataFromDB();
        MissCallManager.getInstance().deleteAllDataFromDB();
    }

    /**
     * Get MCA config
     *
     * @param listener handle the result callback
     */
    public void getMcaConfig(final McaConfigListener listener) {
        // A JSONException from execute triggers the catch path, which still calls the listener
        // with an empty MCAConfigInfo. On that path the caller always gets a result object.
        try {
            Log.d(TAG, "=======> GET MCA CONFIG");
            GetMcaConfigCMD.execute(mContext, new TaskListener() {
                @Override
                public void onResult(Object object) {
                    // The cast assumes GetMcaConfigCMD delivers a ResponseGetMcaConfig; any other
                    // type would throw ClassCastException inside the callback.
                    ResponseGetMcaConfig response = (ResponseGetMcaConfig) object;
                    int responseCode = response.getResponseCode();
                    Log.d(TAG, "Response GetMCAConfig: " + responseCode);
                    switch (responseCode) {
                        case ResponseCodeMca.RESPONSE_CODE_OK: {
                            Log.d(TAG, "Response Get MCA config: OK");
                            MCAConfigInfo configInfo = response.getConfigInfo();
                            String filterPattern = configInfo.getFilterPattern();
                            String forwardGuide = configInfo.getContentForwardGuide();
                            String networkPrefix = configInfo.getNetworkPrefix();
                            String shareSms = configInfo.getShareSms();
                            String shareFacebook = configInfo.getShareFacebook();
                            Log.d(TAG, ",\n shareSms: " + shareSms + ",\n shareFacebook: " + shareFacebook);
                            // All five config strings are written to preferences before the
                            // listener fires, so code run from the listener can read the new
                            // values.
                            PreferenceUtil.setString(mContext, "prefs_config_filter_pattern", filterPattern);
                            PreferenceUtil.setString(mContext, "prefs_config_forward_guide", forwardGuide);
                            PreferenceUtil.setString(mContext, "prefs_config_network_prefix", networkPrefix);
                            PreferenceUtil.setString(mContext, "prefs_config_share_sms", shareSms);
                            PreferenceUtil.setString(mContext, "prefs_config_share_facebook", shareFacebook);
                            // The listener is called only for the OK code. An invalid session or
                            // any other code returns nothing to the caller.
                            listener.onResult(configInfo);
                            break;
                        }
                        case ResponseCodeMca.RESPONSE_CODE_SESSION_ID_INVALID:
                            // Retrying is left to GetMcaConfigCMD, and the listener is not called
                            // on this path.
                            GetMcaConfigCMD.retryRequest(mContext);
                            break;
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onResult(new MCAConfigInfo());
        }
    }

    /**
     * Get miss call
     */
    public void getMissCall() {
        // Results go to PageCallManager rather than back to the caller, so this method takes no
        // listener.
        try {
            Log.d(TAG, "=======> GET MISS CALL");
            GetMissCallCMD.execute(mContext, new TaskListener() {
                @Override
                public void onResult(Object object) {
                    ResponseGetMissCall responseCMD = (ResponseGetMissCall) object;
                    int responseCode = responseCMD.getResponseCode();
                    Log.d(TAG, "GetMissCall, responseCode: " + responseCode);
                    switch (responseCode) {
                        case ResponseCodeMca.RESPONSE_CODE_OK: {
                            Log.d(TAG, "GetMissCall: SUCCESS");
                            List<MCAInf> listMCAInfo = responseCMD.getListMcaInfo();
                            String sessionID = responseCMD.getSessionCallId();
                            // The list of MCAInf entries and the response's session-call id go to
                            // PageCallManager.executeMca together, with false as the third
                            // argument.
                            PageCallManager.getInstance().executeMca(listMCAInfo, sessionID, false);
                            break;
                        }
                        // Per the log, 201 means no missed call; nothing is stored and
                        // PageCallManager is not called.
                        case 201:
                            Log.d(TAG, "GetMissCall: HAVE NO MISS CALL");
                            break;
                        case ResponseCodeMca.RESPONSE_CODE_SESSION_ID_INVALID:
                            Log.d(TAG, "GetMissCall: WRONG SESSION ID");
                            GetMissCallCMD.retryRequest(mContext);
                            break;
                    }
                }
            });
        } catch (JSONException e) {
            // A failure to build the request is only printed, with no callback or retry.
            e.printStackTrace();
        }
    }


    /**
     * Sends an activation request for the given package id. The listener receives the response
     * before the switch for every code, including the invalid-session code that also starts a
     * retry, so the caller must check the code itself.
     */
    public void activeMca(String idPackage, final McaListener listener) {
        try {
            ActiveMcaCMD.execute(mContext, idPackage, new TaskListener() {

                @Override
                public void onResult(Object result) {
                    ResponseActiveMCA responseCommand = (ResponseActiveMCA) result;
                    // The listener is called before the code is checked, so each case below only
                    // logs or retries and never blocks the caller's result.
                    listener.onResult(responseCommand);
                    int responseCode = responseCommand.getResponseCode();
                    switch (responseCode) {
                        case ResponseCodeMca.RESPONSE_CODE_OK: {
                            Log.d(TAG, "Active Mca: OK");
                            break;
                        }
                        case ResponseCodeMca.RESPONSE_ERROR:
                            Log.d(TAG, "Active Mca: REQUEST ERROR");
                            break;
                        case ResponseCodeMca.RESPONSE_CODE_INTERNAL_ERROR:
                            Log.d(TAG, "Active Mca: SERVER ERROR");
                            break;
                        case ResponseCodeMca.RESPONSE_CODE_SESSION_ID_INVALID:
                            Log.d(TAG, "Active Mca: SESSION ID INVALID");
                            ActiveMcaCMD.retryRequest(mContext);
                            break;
                        case ResponseCodeMca.RESPONSE_CODE_PHONE_NUMBER_NOT_SUPPORT:
                            Log.d(TAG, "Active Mca: PHONE NUMBER NOT SUPPORT");
                            break;
                        case ResponseCodeMca.RESPONSE_CODE_REQUEST_INVALID:
                            Log.d(TAG, "Active Mca: REQUEST INVALID");
                            break;
                        // Codes 600 and 601 are handled only in activation; their log lines label
                        // them as number already registered and not enough money.
                        case 600:
                            Log.d(TAG, "Active Mca: NUMBER ALREADY REGISTERED");
                            break;
                        case 601:
                            Log.d(TAG, "Active Mca: NOT ENOUGH MONEY");
                            break;
                    }
                }
            });
        } catch (JSONException e) {
            // A JSONException only prints its stack trace, so the listener is never called on this
            // path.
            e.printStackTrace();
        }
    }

    /**
     * De active Mca
     *
     * @param listener listener handle the response of the de-active command
     */
    public void deActiveMca(final McaListener listener) {
        try {
            DeActiveMcaCMD.execute(mContext, new TaskListener() {

                @Override
                public void onResult(Object result) {
                    ResponseDeActiveMCA responseCommand = (ResponseDeActiveMCA) result;
                    // As with activation, the listener receives every response before the switch;
                    // the cases below only log, and an invalid session also calls retryRequest.
                    listener.onResult(responseCommand);
                    int responseCode = responseCommand.getResponseCode();
                    switch (responseCode) {
                        case ResponseCodeMca.RESPONSE_CODE_OK: {
                            Log.d(TAG, "DeActive Mca: OK");
                            break;
                        }
                        case ResponseCodeMca.RESPONSE_ERROR:
                            Log.d(TAG, "DeActive Mca: REQUEST ERROR");
                            break;
                        case ResponseCodeMca.RESPONSE_CODE_INTERNAL_ERROR:
                            Log.d(TAG, "DeActive Mca: SERVER ERROR");
                            break;
                        case ResponseCodeMca.RESPONSE_CODE_SESSION_ID_INVALID:
                            Log.d(TAG, "DeActive Mca: SESSION ID INVALID");
                            DeActiveMcaCMD.retryRequest(mContext);
                            break;
                        case ResponseCodeMca.RESPONSE_CODE_PHONE_NUMBER_NOT_SUPPORT:
                            Log.d(TAG, "DeActive Mca: PHONE NUMBER NOT SUPPORT");
                            break;
                        case ResponseCodeMca.RESPONSE_CODE_REQUEST_INVALID:
                            Log.d(TAG, "DeActive Mca: REQUEST INVALID");
                            break;
                    }
                }
            });
        } catch (JSONException e) {
            // A JSONException only prints its stack trace, so the listener is never called on this
            // path.
            e.printStackTrace();
        }
    }

    /**
     * Fetches the user's package with the same pattern as activation: the listener receives every
     * response before the switch. An invalid session also asks GetMyPackageCMD to retry.
     */
    public void getMyPackage(final McaListener listener) {
        try {
            GetMyPackageCMD.execute(mContext, new TaskListener() {

                @Override
                public void onResult(Object result) {
                    ResponseGetMyPackage responseCommand = (ResponseGetMyPackage) result;
                    // Any unlisted code falls through the switch with no log, but the caller has
                    // already received the response here.
                    listener.onResult(responseCommand);
                    int responseCode = responseCommand.getResponseCode();
                    switch (responseCode) {
                        case ResponseCodeMca.RESPONSE_CODE_OK: {
                            Log.d(TAG, "Get My Package: OK");
                            break;
                        }
                        case ResponseCodeMca.RESPONSE_ERROR:
                            Log.d(TAG, "Active Mca: REQUEST ERROR");
                            break;
                        case ResponseCodeMca.RESPONSE_CODE_INTERNAL_ERROR:
                            Log.d(TAG, "Get My Package: SERVER ERROR");
                            break;
                        case ResponseCodeMca.RESPONSE_CODE_SESSION_ID_INVALID:
                            Log.d(TAG, "Get My Package: WRONG SESSION ID");
                            GetMyPackageCMD.retryRequest(mContext);
                            break;
                        case ResponseCodeMca.RESPONSE_CODE_PHONE_NUMBER_NOT_SUPPORT:
                            Log.d(TAG, "Get My Package: PHONE NUMBER NOT SUPPORT");
                            break;
                        case ResponseCodeMca.RESPONSE_CODE_REQUEST_INVALID:
                            Log.d(TAG, "Get My Package: REQUEST INVALID");
                            break;
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests service details and passes each response to the listener first. Every code except
     * OK and the invalid-session code then broadcasts action_loading_complete, with default
     * covering unlisted codes. OK and the invalid-session code send no broadcast.
     */
    public void getDetailFunctionService(final McaListener listener) {
        try {
            GetDetailServiceCMD.execute(mContext, new TaskListener() {

                @Override
                public void onResult(Object result) {
                    ResponseGetDetailService responseCommand = (ResponseGetDetailService) result;
                    listener.onResult(responseCommand);
                    int responseCode = responseCommand.getResponseCode();
                    switch (responseCode) {
                        case ResponseCodeMca.RESPONSE_CODE_OK: {
                            // No broadcast is sent on success, so any loading state is left for
                            // the listener's own handling of the OK response.
                            break;
                        }
                        case ResponseCodeMca.RESPONSE_ERROR:
                            mContext.sendBroadcast(new Intent("action_loading_complete"));
                            break;
                        case ResponseCodeMca.RESPONSE_CODE_INTERNAL_ERROR:
                            mContext.sendBroadcast(new Intent("action_loading_complete"));
                            break;
                        case ResponseCodeMca.RESPONSE_CODE_SESSION_ID_INVALID:
                            // No broadcast is sent here either, because the request is being
                            // retried rather than finished.
                            GetDetailServiceCMD.retryRequest(mContext);
                            break;
                        case ResponseCodeMca.RESPONSE_CODE_NOT_ACTIVE_MCA_YET:
                            mContext.sendBroadcast(new Intent("action_loading_complete"));
                            break;
                        case ResponseCodeMca.RESPONSE_CODE_PHONE_NUMBER_NOT_SUPPORT:
                            mContext.sendBroadcast(new Intent("action_loading_complete"));
                            break;
                        default:
                            mContext.sendBroadcast(new Intent("action_loading_complete"));
                            break;
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Wraps the index and the message in a Bundle under two keys and broadcasts them with the
     * action key_log_receiver through the application context.
     */
    public void sendLog(int index, String message) {
        Intent intent = new Intent("key_log_receiver");
        Bundle bundle = new Bundle();
        bundle.putInt("key_log_receiver_content", index);
        bundle.putString("key_log_receiver_content_detail", message);
        intent.putExtras(bundle);
        mContext.sendBroadcast(intent);
    }
}
