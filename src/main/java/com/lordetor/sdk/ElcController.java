/*
 * ElcController is the client side of an account server and its promotion and push services,
 * reached through a lazily created shared instance. It keeps three Volley request queues: a plain
 * one for ordinary requests and images, and two HTTPS ones built on an SslHttpStack. It also reads
 * and writes account, device, session and config values through PreferenceElc. Each server call
 * runs a command object, logs the returned code, stores what a success carries, turns unknown
 * codes into -1111 in most calls, and reports back to the caller. Sessions follow one path:
 * refreshSessionId checks the expiry that requestLogin stored and, when it has passed, goes
 * through forceLogin, login and requestLogin. The login state is kept in shared fields (isLogging,
 * loginListener, responseCodeListener, countRetry), so login calls that overlap are merged into
 * the one already running.
 */
package com.lordetor.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.lordetor.sdk.callback.ConfigListener;
import com.lordetor.sdk.callback.GetAccountInfoListener;
import com.lordetor.sdk.callback.GetPushDetailListener;
import com.lordetor.sdk.callback.LoginListener;
import com.lordetor.sdk.callback.PromotionResultListener;
import com.lordetor.sdk.callback.ResponseCodeListener;
import com.lordetor.sdk.callback.SessionListener;
import com.lordetor.sdk.callback.TaskListener;
import com.lordetor.sdk.model.AccountInfo;
import com.lordetor.sdk.model.DeviceInfo;
import com.lordetor.sdk.model.UserFacebookInfo;
import com.lordetor.sdk.task.active.ActivateCMD;
import com.lordetor.sdk.task.active.ResponseActivate;
import com.lordetor.sdk.task.active.ResponseReqActivate;
import com.lordetor.sdk.task.activeWithCode.ActivateWithCodeCMD;
import com.lordetor.sdk.task.activeWithCode.ResponseActivateWithCode;
import com.lordetor.sdk.task.activeWithCode.ResponseReqActivateWithCode;
import com.lordetor.sdk.task.config.ConfigInfo;
import com.lordetor.sdk.task.config.ConfigManager;
import com.lordetor.sdk.task.config.GetConfigCMD;
import com.lordetor.sdk.task.config.ResponseReqGetConfig;
import com.lordetor.sdk.task.getAccountInfo.GetAccountInfoCMD;
import com.lordetor.sdk.task.getAccountInfo.ResponseGetAccountInfo;
import com.lordetor.sdk.task.getAccountInfo.ResponseReqGetAccountInfo;
import com.lordetor.sdk.task.getMsisdn.GetMsisdnCMD;
import com.lordetor.sdk.task.getPromotion.GetPromotionCMD;
import com.lordetor.sdk.task.getPromotion.PromotionDetail;
import com.lordetor.sdk.task.getPromotion.ResponseGetPromotion;
import com.lordetor.sdk.task.login.LoginCMD;
import com.lordetor.sdk.task.login.ResponseLogin;
import com.lordetor.sdk.task.login.ResponseReqLogin;
import com.lordetor.sdk.task.logout.LogoutCMD;
import com.lordetor.sdk.task.logout.ResponseReqLogout;
import com.lordetor.sdk.task.registerNotification.RegisterNotificationCMD;
import com.lordetor.sdk.task.registerNotification.ResponseReqRegisterNotification;
import com.lordetor.sdk.task.requestPush.GetPushDetailCMD;
import com.lordetor.sdk.task.requestPush.PushDetail;
import com.lordetor.sdk.task.requestPush.ResponseGetPushDetail;
import com.lordetor.sdk.task.unregisterNotification.ResponseReqUnregisterNotification;
import com.lordetor.sdk.task.unregisterNotification.UnregisterNotificationCMD;
import com.lordetor.sdk.task.updateAccountInfo.ResponseReqUpdateAccountInfo;
import com.lordetor.sdk.task.updateAccountInfo.ResponseUpdateAccountInfo;
import com.lordetor.sdk.task.updateAccountInfo.UpdateAccountInfoCMD;
import com.lordetor.sdk.util.DeviceUtil;
import com.lordetor.sdk.util.PreferenceElc;
import com.lordetor.sdk.util.network.LruBitmapCache;
import com.lordetor.sdk.util.ssl.SslHttpClient;
import com.lordetor.sdk.util.ssl.SslHttpStack;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONException;

/**
 * One shared instance comes from getInstance, but the constructor is public, so other instances
 * with their own queues and login state can also be made.
 */
public class ElcController {
    /**
     * Used as the log tag and as the default tag for queued requests, which cancelPendingRequests
     * can cancel as a group.
     */
    private static final String TAG = ElcController.class.getSimpleName();
	/**
	 * Created by the first getInstance call and kept for the life of the process.
	 */
	private static ElcController mInstance;

	/**
	 * Plain HTTP queue using Volley's default stack; it also backs mImageLoader and is the only
	 * queue cancelPendingRequests reaches.
	 */
	private RequestQueue mHttpRequestQueue;
	private ImageLoader mImageLoader;

	/**
	 * Built by initSslHttpStack; getHttpsRequestMhssQueue and getHttpsRequestPromotionQueue create
	 * their queues on top of it.
	 */
	private SslHttpStack httpStack;
	/**
	 * Set back to null by initSslHttpStack so that the next getHttpsRequestMhssQueue call builds a
	 * queue on the new stack.
	 */
	private RequestQueue mHttpsRequestMhssQueue;
	private RequestQueue mHttpsRequestPromotionQueue;

	/**
	 * Counts the -1111 retries of the current login. It is reset to 0 only when the retries run
	 * out, and is not reset on success or on any other code.
	 */
	private int countRetry = 0;
	/**
	 * Set to true when requestLogin sends a request and back to false when its result arrives;
	 * login reads it to join a running login instead of sending another.
	 */
	private boolean isLogging = false;
	/**
	 * A copy of the preference value, overwritten on each getAccountId call; setAccountId writes
	 * only the preference.
	 */
	private String accountId;
	/**
	 * Cached after the first getDevId call that finds a non-empty id, so later calls skip the
	 * preference read.
	 */
	private String devId;
	/**
	 * The session id most recently passed to a SessionListener, read back from preferences just
	 * before it is passed on.
	 */
	private String sessionId;
	/**
	 * Cached on the first getServiceApiKey call. Later initLordetorSdk calls change the stored
	 * service id but not this value.
	 */
	private String serviceApiKey;

	/**
	 * Replaced by each login call. Its handler always dispatches through the loginListener field,
	 * so the latest chain of waiting callers gets the answer whichever login built the handler.
	 */
	private ResponseCodeListener responseCodeListener;
	/** Who waits on the login in flight: the caller that started it and any that came meanwhile. */
	private LoginListener loginListener;

	/** Base URL of the account server: system property mhss.url, read on each use. */
	public static String getMhssUrl() {
		// The default URL is used when the property is not set; a property set while the app runs
		// takes effect on the next call.
		return System.getProperty("mhss.url", "https://203.0.113.10:8081/mhss/");
	}

	/**
	 * Reads preferences on every call and returns "" when no account id has been stored.
	 */
	public String getAccountId(Context context) {
		accountId = PreferenceElc.getString(context, "prefs_account_id", "");
		return accountId;
	}

	/**
	 * Returns the success flag from PreferenceElc; the cached field is refreshed only on the next
	 * getAccountId call.
	 */
	public boolean setAccountId(Context context, String accountId) {
		return PreferenceElc.setString(context, "prefs_account_id", accountId);
	}

	/**
	 * Looks up preferences only while the cached id is null. On a fresh install the stored value
	 * is "", so an id is made by DeviceUtil and saved; after that the cached id is returned
	 * directly.
	 */
	public String getDevId(Context context) {
		if (devId == null) {
			devId = PreferenceElc.getString(context, "prefs_device_id", "");
		}
		// An empty id means none was saved yet, so one is generated and saved for the next launch.
		if (devId.length() == 0) {
			devId = DeviceUtil.getDeviceId(context);
			PreferenceElc.setString(context, "prefs_device_id", devId);
		}
		return devId;
	}

	/**
	 * Only service ids 1 and 2 are stored; any other value leaves the earlier choice, or no
	 * choice, in preferences.
	 */
	public void initLordetorSdk(Context context, int serviceId) {
		switch (serviceId) {
		case 1:
			PreferenceElc.setInt(context, "prefs_user_service", 1);
			break;
		case 2:
			PreferenceElc.setInt(context, "prefs_user_service", 2);
			break;
		default:
			break;
		}
	}

	/**
	 * Call initLordetorSdk before the first call here, because the key is picked once and cached.
	 * A stored id of 0 (the default when none is saved) or any id other than 1 or 2 gives "".
	 */
	public String getServiceApiKey(Context context) {
		if (serviceApiKey == null) {
			int serviceId = PreferenceElc.getInt(context, "prefs_user_service", 0);
			switch (serviceId) {
			case 1:
				serviceApiKey = "YOUR_SERVICE_1_API_KEY";
				break;
			case 2:
				serviceApiKey = "YOUR_SERVICE_2_API_KEY";
				break;
			default:
				serviceApiKey = "";
				break;
			}
		}
		return serviceApiKey;
	}

	/**
	 * An expired session leads to a full login through forceLogin. Otherwise the stored id is
	 * passed on, with no network call; both paths end in sessionListener.onRefreshed.
	 */
	public void refreshSessionId(Context context, SessionListener sessionListener) {
		if (isTimeOutSessionId(context)) {
			forceLogin(context, sessionListener);
		} else {
			sessionId = PreferenceElc.getString(context, "prefs_session_id", "");
			sessionListener.onRefreshed(sessionId);
		}
	}

	/**
	 * get information of device: device name, device model, operator, ...
	 */
	public DeviceInfo getDeviceInfo(Context context) {
		DeviceInfo deviceInfo;
		// From API level 23 (M) on, fixed placeholder values and zero screen sizes are returned
		// instead of the phone details that DeviceUtil reads on older versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			deviceInfo = new DeviceInfo();
			deviceInfo.setOsName("Android");
			deviceInfo.setDeviceName("No name");
			deviceInfo.setOther("");
			deviceInfo.setDeviceModel("No model");
			deviceInfo.setScreenHeight(0);
			deviceInfo.setScreenWidth(0);
			deviceInfo.setScreenDensity(0);
		} else {
			deviceInfo = DeviceUtil.getInformationOfPhone(context);
		}
		return deviceInfo;
	}

	/** The session counts as expired 30 seconds before its stored expiry time. */
	private boolean isTimeOutSessionId(Context context) {
		// Example: with a stored expiry T and the current time T - 20 s, currentTime is T + 10 s,
		// which is not below T, so the session is treated as timed out.
		long currentTime = System.currentTimeMillis() + 30000L;
		long time = PreferenceElc.getLong(context, "prefs_time_to_expired");
		boolean isTimeout;
		if (currentTime < time) {
			isTimeout = false;
		} else {
			isTimeout = true;
		}
		return isTimeout;
	}

	/** Use the platform's default certificate validation for HTTPS connections */
    public static void useDefaultSslSocketFactory() {
        try {
            // Passing null key and trust managers to init makes the TLS context use the platform
            // defaults. The default factory is set for every HttpsURLConnection in the process; if
            // any step throws, the earlier default stays in place.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
        }
    }

	/**
	 * Sets the default SSL factory first, then builds the HTTPS stack with a timeout of 10000, so
	 * the stack exists before any HTTPS queue is asked for.
	 */
	public ElcController() {
        useDefaultSslSocketFactory();
        initSslHttpStack(10000);
    }

	/**
	 * Lazily creates the shared instance the first time it is called.
	 */
	public static ElcController getInstance() {
		if (mInstance == null) {
			mInstance = new ElcController();
		}
		return mInstance;
	}

	/**
	 * Builds a new HTTP client with the given timeout and wraps it in a new SslHttpStack. The
	 * already created promotion queue keeps running on the stack it was built with; only the
	 * account server queue is rebuilt.
	 */
	public void initSslHttpStack(int timeout) {
		SslHttpClient client = new SslHttpClient();

		SSLContext sc = null;
		try {
			sc = SSLContext.getInstance("TLS");
			sc.init(null, null, null);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		// Apache's default SSL socket factory with browser-compatible hostname checks, so a
		// certificate's wildcard name can match a host name with several levels.
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

		client.initHttpClient(timeout);
		// Registering the https scheme with 5002 as its default port sends https URLs that name no
		// port to 5002.
		client.getHttpClient().getConnectionManager().getSchemeRegistry()
				.register(new Scheme("https", sf, 5002));
		httpStack = new SslHttpStack(client);

		// The old queue is only dropped, not stopped; requests already added to it go on in that
		// queue.
		mHttpsRequestMhssQueue = null;
	}

	/**
	 * Created on the first call with that call's context and then reused; Volley starts the
	 * queue's threads when it is created.
	 */
	public RequestQueue getHttpsRequestMhssQueue(Context context) {
		if (mHttpsRequestMhssQueue == null) {
			mHttpsRequestMhssQueue = Volley.newRequestQueue(context, httpStack);
		}

		return mHttpsRequestMhssQueue;
	}

	/**
	 * Built once on the first call and then returned unchanged, whatever context later calls pass.
	 */
	public RequestQueue getHttpsRequestPromotionQueue(Context context) {
		if (mHttpsRequestPromotionQueue == null) {
			SslHttpClient client = new SslHttpClient();

			SSLContext sc = null;
			try {
				sc = SSLContext.getInstance("TLS");
				sc.init(null, null, null);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			}
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			client.initHttpClient(10000);
			client.getHttpClient().getConnectionManager().getSchemeRegistry()
					.register(new Scheme("https", sf, 8443));
			mHttpsRequestPromotionQueue = Volley.newRequestQueue(context, httpStack);
		}

		return mHttpsRequestPromotionQueue;
	}

	/**
	 * Uses Volley's default HTTP stack, not the SSL stack, and is created on the first call.
	 */
	public RequestQueue getRequestQueue(Context context) {
		if (mHttpRequestQueue == null) {
			mHttpRequestQueue = Volley.newRequestQueue(context);
		}

		return mHttpRequestQueue;
	}

	public ImageLoader getImageLoader(Context context) {
		// Makes sure the plain queue exists first, because the loader below is built from the
		// field directly and not through the getter.
		getRequestQueue(context);
		if (mImageLoader == null) {
			// One loader and one bitmap cache are shared by every caller, so images already in the
			// cache are served without a request.
			mImageLoader = new ImageLoader(this.mHttpRequestQueue, new LruBitmapCache());
		}
		return this.mImageLoader;
	}

	public <T> void addToRequestQueue(Context context, Request<T> req, String tag) {
		// TextUtils.isEmpty is true for both null and "", so untagged requests get TAG and can be
		// cancelled together.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue(context).add(req);
	}

	public <T> void addToHttpsRequestPromotionQueue(Context context, Request<T> req, String tag) {
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getHttpsRequestPromotionQueue(context).add(req);
	}

	/**
	 * Requests go to whichever account server queue exists at that moment; after initSslHttpStack
	 * a new one is built here.
	 */
	public <T> void addToHttpsRequestMhssQueue(Context context, Request<T> req, String tag) {
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getHttpsRequestMhssQueue(context).add(req);
	}

	public <T> void addToRequestQueue(Context context, Request<T> req) {
		// Always tags with TAG, so these requests can be cancelled with
		// cancelPendingRequests(TAG).
		req.setTag(TAG);
		getRequestQueue(context).add(req);
	}

	/**
	 * Cancels only requests in the plain HTTP queue; it does nothing if that queue was never
	 * created, and the HTTPS queues are left alone.
	 */
	public void cancelPendingRequests(Object tag) {
		if (mHttpRequestQueue != null) {
			mHttpRequestQueue.cancelAll(tag);
		}
	}

    /**
     * Logs in again and hands the new session id (or "" on failure) to the listener.
     */
	public void forceLogin(final Context context, final SessionListener sessionListener) {
        login(context, new LoginListener() {
            @Override
            public void onSuccess() {
                // requestLogin has just saved the new session id to preferences, so reading it
                // back returns the fresh value.
                sessionId = PreferenceElc.getString(context, "prefs_session_id", "");
                sessionListener.onRefreshed(sessionId);
            }

            @Override
            public void onFailed(int errorCode) {
                // Codes 5, 6 and 13 also send the broadcast "intent_action_wrong_logic" for
                // receivers in the app; any code, broadcast or not, ends with an empty session id.
                switch (errorCode) {
                    case 5:
                        context.sendBroadcast(new Intent("intent_action_wrong_logic"));
                        break;
                    case 6:
                        context.sendBroadcast(new Intent("intent_action_wrong_logic"));
                        break;
                    case 13:
                        context.sendBroadcast(new Intent("intent_action_wrong_logic"));
                        break;
                    default:
                        break;
                }
                sessionListener.onRefreshed("");
            }
        });
	}

	public void login(final Context context, final LoginListener listener) {
		// a login in flight answers this caller as well, after the earlier ones
		final LoginListener earlier = isLogging ? loginListener : null;
		loginListener = earlier == null ? listener : new LoginListener() {
			@Override
			public void onSuccess() {
				earlier.onSuccess();
				listener.onSuccess();
			}

			@Override
			public void onFailed(int errorCode) {
				earlier.onFailed(errorCode);
				listener.onFailed(errorCode);
			}
		};

		// Each call builds a new handler that captures this call's context for retries; the one
		// stored last is the one that loginAgain sends.
		responseCodeListener = new ResponseCodeListener() {
			@Override
			public void onResultCode(int responseCode) {
				// Code 0 reports success, and 5, 6, 9 and 13 are passed on as they are.
				// requestLogin has already turned codes it does not know into -1111.
				switch (responseCode) {
				case 0:
					loginListener.onSuccess();
					break;
				case 5:
					loginListener.onFailed(5);
					break;
				case 6:
					loginListener.onFailed(6);
					break;
				case 9:
					loginListener.onFailed(9);
					break;
				case 13:
					loginListener.onFailed(13);
					break;
				case -1111:
					// retry the login up to 3 times before reporting the failure
					if (countRetry++ < 3) {
						loginAgain(context);
					} else {
						countRetry = 0;
						loginListener.onFailed(-1111);
					}
					break;
				default: // -1, a server error
					loginListener.onFailed(responseCode);
					break;
				}
			}
		};

		// Only a call that finds no login running sends a request; a call that joins a running
		// login has only changed the listeners.
		if (!isLogging) {
			loginAgain(context);
		}
	}

	private void loginAgain(Context context) {
		// Passes the current responseCodeListener field, so a retry answers through the handler of
		// the latest login call.
		requestLogin(context, responseCodeListener);
	}

	/**
	 * Stores the phone number as the account id and the password ("" when null) before sending the
	 * command. If execute throws JSONException, the trace is printed and the listener is never
	 * called.
	 */
	public void activate(final Context context, String phoneNumber, String password, ResponseCodeListener listener) {
		try {
			Log.d(TAG, "=======> ACTIVATE");
			PreferenceElc.setString(context, "prefs_account_id", phoneNumber);
			PreferenceElc.setString(context, "prefs_password", password == null ? "" : password);

			ActivateCMD.execute(context, new TaskListener() {
				@Override
				public void onResult(Object obj) {
					ResponseReqActivate responseReqActivate = (ResponseReqActivate) obj;
					int responseCode = responseReqActivate.getResult().getCode();
					String description = responseReqActivate.getResult().getDescription();
					Log.e(TAG, "Response: " + responseCode + " ,description: " + description);

					// Only code 0 saves a value, the activation id. Codes 1, 101, -1 and -1111 are
					// passed on as they are, any other code becomes -1111, and the listener is
					// called once per result.
					switch (responseCode) {
					case 0: // ok
						Log.d(TAG, "RESULT ACTIVATE: OK");
						ResponseActivate responseActivate = responseReqActivate.getResponseActivate();
						String activationId = responseActivate.getActivationId();
						Log.d(TAG, "activationId: " + activationId);

						PreferenceElc.setString(context, "prefs_activation_id", activationId);
						break;
					case 1:
						Log.d(TAG, "RESULT ACTIVATE: WRONG FORMAT PHONE NUMBER");
						break;
					case 101:
						Log.d(TAG, "RESULT ACTIVATE: NOT RALRERIO PHONE NUMBER");
						break;
					case -1:
						Log.d(TAG, "RESULT ACTIVATE: SERVER ERROR");
						break;
					case -1111:
						Log.d(TAG, "RESULT ACTIVATE: ERROR");
						break;
					default:
						responseCode = -1111;
						break;
					}
					listener.onResultCode(responseCode);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the account id and OTP code to preferences before the command runs. A JSONException
	 * from execute is printed and the listener gets no call.
	 */
	public void activateWithCode(final Context context, String accountId, String code, ResponseCodeListener listener) {
		try {
			Log.d(TAG, "=======> ACTIVATE WITH CODE");
			PreferenceElc.setString(context, "prefs_account_id", accountId);
			PreferenceElc.setString(context, "prefs_otp_code", code);

			ActivateWithCodeCMD.execute(context, new TaskListener() {
				@Override
				public void onResult(Object obj) {
					ResponseReqActivateWithCode responseReqActivateWithCode = (ResponseReqActivateWithCode) obj;
					int responseCode = responseReqActivateWithCode.getResult().getCode();
					String description = responseReqActivateWithCode.getResult().getDescription();
					Log.e(TAG, "Response: " + responseCode + " ,description: " + description);

					// On code 0 the returned authentication id is saved. Codes 2, 3, 4, -1 and
					// -1111 pass through and the rest become -1111.
					switch (responseCode) {
					case 0: // ok
						Log.d(TAG, "RESULT ACTIVATE WITH CODE: OK");
						ResponseActivateWithCode responseActivateWithCode = responseReqActivateWithCode.getResponse();
						String authId = responseActivateWithCode.getAuthenticationId();
						Log.d(TAG, "authenticationId received");

						PreferenceElc.setString(context, "prefs_authentication_id", authId);
						break;
					case 2:
						Log.d(TAG, "RESULT ACTIVATE WITH CODE: ACTIVATION ID TIME OUT");
						break;
					case 3:
						Log.d(TAG, "RESULT ACTIVATE WITH CODE: WRONG OTP CODE OR ACTIVATION ID");
						break;
					case 4:
						Log.d(TAG, "RESULT ACTIVATE WITH CODE: OUT OF RETRY");
						break;
					case -1:
						Log.d(TAG, "RESULT ACTIVATE WITH CODE: SERVER ERROR");
						break;
					case -1111:
						Log.d(TAG, "RESULT ACTIVATE WITH CODE: ERROR");
						break;
					default:
						responseCode = -1111;
						break;
					}
					listener.onResultCode(responseCode);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * isLogging is set before execute. If execute throws, the flag stays true and later login
	 * calls only join the chain.
	 */
	private void requestLogin(final Context context, final ResponseCodeListener listener) {
		try {
			Log.d(TAG, "=======> LOGIN");
			isLogging = true;
			LoginCMD.execute(context, new TaskListener() {
				@Override
				public void onResult(Object obj) {
					// The flag is cleared before any listener runs, so a listener that starts a
					// new login sends a new request instead of joining this finished one.
					isLogging = false;
					ResponseReqLogin responseReqLogin = (ResponseReqLogin) obj;
					int responseCode = responseReqLogin.getResult().getCode();
					String description = responseReqLogin.getResult().getDescription();
					Log.e(TAG, "Response: " + responseCode + ", description: " + description);

					switch (responseCode) {
					case 0: // success
						Log.d(TAG, "RESULT LOGIN: OK");
						ResponseLogin responseLogin = responseReqLogin.getResponse();
						String sessionId = responseLogin.getSessionId();
						int expiredTime = responseLogin.getExpiredTime();
						Log.d(TAG, "expired time: " + expiredTime);

						PreferenceElc.setString(context, "prefs_session_id", sessionId);
						// The expiry is stored with 60 s added to the server's lifetime, which is
						// treated as seconds. Example: 3600 gives now + 3,660,000 ms, and
						// isTimeOutSessionId counts the session as expired 30 s earlier, 3630 s
						// after login. (expiredTime + 60) * 1000 is int arithmetic and stays exact
						// only while expiredTime is at most 2147423.
						PreferenceElc.setLong(context, "prefs_time_to_expired", System.currentTimeMillis()
								+ (expiredTime + 60) * 1000);
						break;
					case 5:
						Log.d(TAG, "RESULT LOGIN: ACCOUNT ID NOT REGISTERED ON DEVICE");
						break;
					case 6:
						Log.d(TAG, "RESULT LOGIN: WRONG AUTHENTICATION ID");
						break;
					case 9:
						Log.d(TAG, "RESULT LOGIN: WRONG PASSWORD");
						break;
					case 13:
						Log.d(TAG, "RESULT LOGIN: ACCOUNT NOT ACTIVE");
						break;
					case -1:
						Log.d(TAG, "RESULT LOGIN: SERVER ERROR");
						break;
					case -1111:
						Log.d(TAG, "RESULT LOGIN: ERROR");
						break;
					default:
						// Codes not listed are reported as -1111, which login's handler meets as a
						// retryable error.
						responseCode = -1111;
						break;
					}
					listener.onResultCode(responseCode);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void logout(final Context context, final ResponseCodeListener listener) {
		try {
			Log.d(TAG, "=======> LOGOUT");
			LogoutCMD.execute(context, new TaskListener() {
				@Override
				public void onResult(Object obj) {
					ResponseReqLogout responseReqLogout = (ResponseReqLogout) obj;
					int responseCode = responseReqLogout.getResult().getCode();
					String description = responseReqLogout.getResult().getDescription();
					Log.e(TAG, "Response: " + responseCode + " ,description: " + description);

					// Code 10 asks LogoutCMD to retry and still reports 10 to the listener right
					// away. Codes not listed become -1111.
					switch (responseCode) {
					case 0:
						Log.d(TAG, "RESULT LOGOUT: OK");
						break;
					case 10:
						Log.d(TAG, "RESULT LOGOUT: WRONG SESSION ID");
						LogoutCMD.retryRequest(context);
						break;
					case 13:
						Log.d(TAG, "RESULT LOGOUT: ACCOUNT NOT ACTIVE");
						break;
					case -1:
						Log.d(TAG, "RESULT LOGOUT: SERVER ERROR");
						break;
					case -1111:
						Log.d(TAG, "RESULT LOGOUT: ERROR");
						break;
					default:
						responseCode = -1111;
						break;
					}
					listener.onResultCode(responseCode);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * Passes the caller's listener straight to the command, so the raw result object reaches the
     * caller with no code mapping or logging.
     */
    public void getMsisdn(Context context, TaskListener listener) {
        try {
            Log.d(TAG, "=======> GET MSISDN");
            GetMsisdnCMD.execute(context, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	/**
	 * The listener gets the account info on code 0, nothing on code 10, and null for every other
	 * code; codes not listed are not turned into -1111 here.
	 */
	public void getAccountInfo(final Context context, final GetAccountInfoListener listener) {
        try {
            Log.d(TAG, "=======> GET ACCOUNT INFO");
            GetAccountInfoCMD.execute(context, new TaskListener() {
                @Override
                public void onResult(Object obj) {
                    ResponseReqGetAccountInfo response = (ResponseReqGetAccountInfo) obj;
                    int responseCode = response.getResult().getCode();
                    String description = response.getResult().getDescription();
                    Log.e(TAG, "Response: " + responseCode + ", description: " + description);

                    switch (responseCode) {
                        case 0: // success
                            Log.d(TAG, "RESULT GET ACCOUNT INFO: OK");
                            ResponseGetAccountInfo responseGetAccountInfo = response.getResponse();
                            AccountInfo accountInfo = responseGetAccountInfo.getAccountInfo();
                            listener.onResult(accountInfo);
                            break;
                        case 6:
                            Log.d(TAG, "RESULT GET ACCOUNT INFO: WRONG AUTHENTICATION ID");
                            break;
                        case 10:
                            Log.d(TAG, "RESULT GET ACCOUNT INFO: WRONG SESSION ID");
                            // The listener is not called for this result; the command object's
                            // retry handles the wrong session.
                            GetAccountInfoCMD.retryRequest(context);
                            break;
                        case 13:
                            Log.d(TAG, "RESULT GET ACCOUNT INFO: ACCOUNT NOT ACTIVE");
                            break;
                        case -1:
                            Log.d(TAG, "RESULT GET ACCOUNT INFO: SERVER ERROR");
                            break;
                        case -1111:
                            Log.d(TAG, "RESULT GET ACCOUNT INFO: ERROR");
                            break;
                        default:
                            break;
                    }
                    // an error reaches the caller as no account info; a wrong session is retried
                    if (responseCode != 0 && responseCode != 10) {
                        listener.onResult(null);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}

	/**
	 * On code 0 the returned account fields are only logged; the listener receives just the code,
	 * not the updated AccountInfo.
	 */
	public void updateAccountInfo(final Context context, AccountInfo accountInfo, final ResponseCodeListener listener) {
        try {
            Log.d(TAG, "=======> UPDATE ACCOUNT INFO");
            UpdateAccountInfoCMD.execute(context, accountInfo, new TaskListener() {
                @Override
                public void onResult(Object obj) {
                    ResponseReqUpdateAccountInfo responseReqUpdateAccountInfo = (ResponseReqUpdateAccountInfo) obj;
                    int responseCode = responseReqUpdateAccountInfo.getResult().getCode();
                    String description = responseReqUpdateAccountInfo.getResult().getDescription();
                    Log.e(TAG, "Response: " + responseCode + ", description: " + description);

                    switch (responseCode) {
                        case 0: // success
                            Log.d(TAG, "RESULT UPDATE ACCOUNT INFO: OK");
                            ResponseUpdateAccountInfo responseUpdateAccountInfo = responseReqUpdateAccountInfo.getResponse();
                            AccountInfo accountInfo = responseUpdateAccountInfo.getAccountInfo();
                            String fullName = accountInfo.getFullName();
                            String avatarUrl = accountInfo.getAvatarUrl();
                            String accountId = accountInfo.getPhoneNumber();
                            String birthday = accountInfo.getBirthday();
                            String job = accountInfo.getJob();
                            String gender = accountInfo.getGender();
                            UserFacebookInfo userFacebookInfo = accountInfo.getUserFacebookInfo();
                            String venderId = accountInfo.getVenderId();
                            Log.e(TAG, "Full name: " + fullName + ", avatar url: " + avatarUrl + ", accountId: " + accountId
                                    + ", birthday: " + birthday + ", job: " + job + ", gender: " + gender
                                    + ", venderId: " + venderId  + ", userFacebookInfo: " + userFacebookInfo.toString());
                            break;
                        case 6:
                            Log.d(TAG, "RESULT UPDATE ACCOUNT INFO: WRONG AUTHENTICATION ID");
                            break;
                        case 10:
                            Log.d(TAG, "RESULT UPDATE ACCOUNT INFO: WRONG SESSION ID");
                            // As in the other session errors, the retry runs and code 10 is also
                            // passed to the listener.
                            UpdateAccountInfoCMD.retryRequest(context);
                            break;
                        case 13:
                            Log.d(TAG, "RESULT UPDATE ACCOUNT INFO: ACCOUNT NOT ACTIVE");
                            break;
                        case -1:
                            Log.d(TAG, "RESULT UPDATE ACCOUNT INFO: SERVER ERROR");
                            break;
                        case -1111:
                            Log.d(TAG, "RESULT UPDATE ACCOUNT INFO: ERROR");
                            break;
                        default:
                            // Any code not listed reaches the listener as -1111.
                            responseCode = -1111;
                            break;
                    }
                    listener.onResultCode(responseCode);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Applies the received config when its version is newer than the stored one.
	 */
	public void getConfig(final Context context, final ConfigListener listener) {
        // The listener always gets the whole response object, whatever its code; codes not listed
        // are not rewritten.
        try {
            Log.d(TAG, "=======> GET CONFIG");
            GetConfigCMD.execute(context, new TaskListener() {
                @Override
                public void onResult(Object obj) {
                    ResponseReqGetConfig response = (ResponseReqGetConfig) obj;
                    int responseCode = response.getResult().getCode();
                    String description = response.getResult().getDescription();
                    Log.e(TAG, "Response: " + responseCode + ", description: " + description);

                    switch (responseCode) {
                        case 0: // success
                            Log.d(TAG, "RESULT GET CONFIG: OK");
                            int configVersion = response.getResponse().getConfigVersion();
                            // The stored version defaults to -1, so the first config from the
                            // server (version 0 or higher) is applied. Example: with 3 stored,
                            // version 4 is applied and version 3 is skipped.
                            int lastVersion = PreferenceElc.getInt(context, "prefs_config_version_config", -1);
                            if (configVersion > lastVersion) {
                                ConfigInfo configInfo = response.getResponse().getConfigInfo();
                                ConfigManager.getInstance().executeDataConfig(context, configInfo);
                            }
                            break;
                        case -1:
                            Log.d(TAG, "RESULT GET CONFIG: SERVER ERROR");
                            break;
                        case -1111:
                            Log.d(TAG, "RESULT GET CONFIG: ERROR");
                            break;
                        default:
                            break;
                    }
                    listener.onResult(response);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}

	/**
	 * The service id sent is always "1", whatever initLordetorSdk stored. Code 10 starts a retry
	 * and is also reported to the listener.
	 */
	public void registerNotification(final Context context, String registrationId, final ResponseCodeListener listener) {
        try {
            Log.d(TAG, "=======> REGISTER NOTIFICATION");
            String serviceId = "1";
            RegisterNotificationCMD.execute(context, serviceId, registrationId, new TaskListener() {
                @Override
                public void onResult(Object obj) {
                    ResponseReqRegisterNotification responseReqRegisterNotification = (ResponseReqRegisterNotification) obj;
                    int responseCode = responseReqRegisterNotification.getResult().getCode();
                    String description = responseReqRegisterNotification.getResult().getDescription();
                    Log.e(TAG, "Response: " + responseCode + ", description: " + description);

                    switch (responseCode) {
                        case 0: // success
                            Log.d(TAG, "RESULT REGISTER NOTIFICATION: OK");
                            break;
                        case 6:
                            Log.d(TAG, "RESULT REGISTER NOTIFICATION: WRONG AUTHENTICATION ID");
                            break;
                        case 10:
                            Log.d(TAG, "RESULT REGISTER NOTIFICATION: WRONG SESSION ID");
                            RegisterNotificationCMD.retryRequest(context);
                            break;
                        case 13:
                            Log.d(TAG, "RESULT REGISTER NOTIFICATION: ACCOUNT NOT ACTIVE");
                            break;
                        case -1:
                            Log.d(TAG, "RESULT REGISTER NOTIFICATION: SERVER ERROR");
                            break;
                        case -1111:
                            Log.d(TAG, "RESULT REGISTER NOTIFICATION: ERROR");
                            break;
                        default:
                            responseCode = -1111;
                            break;
                    }
                    listener.onResultCode(responseCode);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}

	public void unregisterNotification(final Context context, final ResponseCodeListener listener) {
        try {
            Log.d(TAG, "=======> UNREGISTER NOTIFICATION");
            UnregisterNotificationCMD.execute(context, new TaskListener() {
                @Override
                public void onResult(Object obj) {
                    ResponseReqUnregisterNotification responseReqUnregisterNotification = (ResponseReqUnregisterNotification) obj;
                    int responseCode = responseReqUnregisterNotification.getResult().getCode();
                    String description = responseReqUnregisterNotification.getResult().getDescription();
                    Log.e(TAG, "Response: " + responseCode + ", description: " + description);

                    // Unlike registerNotification, code 10 here is only logged and reported; no
                    // retry is started.
                    switch (responseCode) {
                        case 0: // success
                            Log.d(TAG, "RESULT UNREGISTER NOTIFICATION: OK");
                            break;
                        case 6:
                            Log.d(TAG, "RESULT UNREGISTER NOTIFICATION: WRONG AUTHENTICATION ID");
                            break;
                        case 10:
                            Log.d(TAG, "RESULT UNREGISTER NOTIFICATION: WRONG SESSION ID");
                            break;
                        case 13:
                            Log.d(TAG, "RESULT UNREGISTER NOTIFICATION: ACCOUNT NOT ACTIVE");
                            break;
                        case -1:
                            Log.d(TAG, "RESULT UNREGISTER NOTIFICATION: SERVER ERROR");
                            break;
                        case -1111:
                            Log.d(TAG, "RESULT UNREGISTER NOTIFICATION: ERROR");
                            break;
                        default:
                            responseCode = -1111;
                            break;
                    }
                    listener.onResultCode(responseCode);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}

    /**
     * The promotion service uses its own codes: 1 means wrong session and starts a retry, while
     * -3, -100, 44, 55 and 100 are only logged. The listener receives the whole response object.
     */
    public void getPromotion(final Context context, int type, final PromotionResultListener listener) {
        try {
            GetPromotionCMD.execute(context, type, new TaskListener() {
                @Override
                public void onResult(Object obj) {
                    ResponseGetPromotion responseGetPromotion = (ResponseGetPromotion) obj;
                    switch (responseGetPromotion.getResponseCode()) {
                        case 0:
                            Log.d(TAG, "RESULT GET PROMOTION: SUCCESS");
                            List<PromotionDetail> listPromotion = responseGetPromotion.getListPromotion();
                            // On success the promotion list is only counted for the log; callers
                            // read the list from the response they receive.
                            Log.d(TAG, "List promotion: " + listPromotion.size());
                            break;
                        case 1:
                            Log.d(TAG, "RESULT GET PROMOTION: WRONG SESSION ID");
                            GetPromotionCMD.retryRequest(context);
                            break;
                        case -3:
                            Log.d(TAG, "RESULT GET PROMOTION: PARAMS NULL");
                            break;
                        case -100:
                            Log.d(TAG, "RESULT GET PROMOTION: API KEY NOT ACCEPT");
                            break;
                        case 44:
                            Log.d(TAG, "RESULT GET PROMOTION: SYSTEM BUSY");
                            break;
                        case 55:
                            Log.d(TAG, "RESULT GET PROMOTION: SYSTEM ERROR");
                            break;
                        case 100:
                            Log.d(TAG, "RESULT GET PROMOTION: HAVE NO INFO");
                            break;
                        case -1111:
                            Log.d(TAG, "RESULT GET PROMOTION: ERROR");
                            break;
                        default:
                            // Unknown codes are rewritten inside the response object itself, so
                            // the listener sees -1111 through getResponseCode.
                            responseGetPromotion.setResponseCode(-1111);
                            break;
                    }
                    listener.onResultPromotion(responseGetPromotion);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same code set as getPromotion. The listener is given only the push detail and never
     * the code, so a rewrite to -1111 is not visible to it.
     */
    public void getPushDetail(final Context context, String url, final GetPushDetailListener listener) {
        try {
            GetPushDetailCMD.execute(context, url, new TaskListener() {
                @Override
                public void onResult(Object obj) {
                    ResponseGetPushDetail responseGetPushDetail = (ResponseGetPushDetail) obj;
                    switch (responseGetPushDetail.getResponseCode()) {
                        case 0:
                            Log.d(TAG, "RESULT GET PUSH DETAIL: SUCCESS");
                            PushDetail pushDetail = responseGetPushDetail.getPushDetail();
                            Log.d(TAG, "PUSH DETAIL: "
                                    + "PushId: " + pushDetail.getPushId()
                                    + ", Title: " + pushDetail.getTitle()
                                    + ", Msg: " + pushDetail.getMessage()
                                    + ", Url: " + pushDetail.getUrl()
                                    + ", Type: " + pushDetail.getType()
                                    + ", AppId: " + pushDetail.getAppId()
                                    + ", Action: " + pushDetail.getAction()
                                    + ", SentTime: " +pushDetail.getSentTime()
                                    + ", Sender: " + pushDetail.getSender());
                            break;
                        case 1:
                            Log.d(TAG, "RESULT GET PUSH DETAIL: WRONG SESSION ID");
                            GetPushDetailCMD.retryRequest(context);
                            break;
                        case -3:
                            Log.d(TAG, "RESULT GET PUSH DETAIL: PARAMS NULL");
                            break;
                        case -100:
                            Log.d(TAG, "RESULT GET PUSH DETAIL: API KEY NOT ACCEPT");
                            break;
                        case 44:
                            Log.d(TAG, "RESULT GET PUSH DETAIL: SYSTEM BUSY");
                            break;
                        case 55:
                            Log.d(TAG, "RESULT GET PUSH DETAIL: SYSTEM ERROR");
                            break;
                        case 100:
                            Log.d(TAG, "RESULT GET PUSH DETAIL: HAVE NO INFO");
                            break;
                        case -1111:
                            Log.d(TAG, "RESULT GET PUSH DETAIL: ERROR");
                            break;
                        default:
                            responseGetPushDetail.setResponseCode(-1111);
                            break;
                    }
                    // Called for every result code, including code 1, where a retry has also just
                    // been started.
                    listener.onResult(responseGetPushDetail.getPushDetail());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
