/*
 * Drives a menu tab that shows the user's profile name, phone number and service subscription
 * status, and sends taps to the profile, terms, feedback, share, rating, about and logout actions.
 * The service status lives in the static field state. It starts as no-status and is changed only
 * by getMyPackage's callback or by a successful deactivation; checkStatusService then repaints the
 * service row from it. isGettingStatus is set before a status or deactivation request and cleared
 * in its callback, so only one runs at a time. A receiver registered in onCreateView and
 * unregistered in onDestroyView handles tab changes, profile edits, refresh and online events, and
 * the fragment's own action_update_state broadcasts loop back through it to repaint.
 */
package com.ralrerio.mca.view.fragment;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordetor.sdk.ElcController;
import com.lordetor.sdk.callback.ResponseCodeListener;
import com.lordetor.sdk.task.config.ConfigManager;
import com.lordetor.sdk.util.NetworkUtil;
import com.ralrerio.mca.R;
import com.ralrerio.mca.SSSController;
import com.ralrerio.mca.common.Constants;
import com.ralrerio.mca.common.ResponseCodeMca;
import com.ralrerio.mca.database.NotifyMeManager;
import com.ralrerio.mca.database.PhoneBookManager;
import com.ralrerio.mca.listener.DialogListener;
import com.ralrerio.mca.listener.McaListener;
import com.ralrerio.mca.task.newApi.service.deActiveMca.ResponseDeActiveMCA;
import com.ralrerio.mca.task.newApi.service.getMyPackage.ResponseGetMyPackage;
import com.ralrerio.mca.util.DialogUtil;
import com.ralrerio.mca.util.PhoneUtils;
import com.ralrerio.mca.util.PreferenceUtil;
import com.ralrerio.mca.util.ProgressDialogUtil;
import com.ralrerio.mca.util.TimeUtil;
import com.ralrerio.mca.util.ToastUtil;
import com.ralrerio.mca.view.activity.ActivityAdsDetail;
import com.ralrerio.mca.view.activity.ActivityHome;
import com.ralrerio.mca.view.activity.ActivityProfile;
import com.ralrerio.mca.view.activity.ActivityWelcome;
import com.rey.material.app.ThemeManager;

import java.util.ArrayList;
import java.util.Calendar;

public class FragmentTabMore extends Fragment implements View.OnClickListener {
	private static final String TAG = FragmentTabMore.class.getSimpleName();
	private View parentView;
	// Layout view
	private RelativeLayout btnProfile, btnService, btnGuide, btnTermOfService,
			btnFeedback, btnShare, btnVote, btnAppInfo, btnLogout;
	private TextView tvMoreProfile, tvPhoneNumber, tvBtnService, tvService;
	/**
	 * progressMore and imgService are always toggled as a pair: the spinner shows while a request
	 * is pending, and the icon shows otherwise.
	 */
	private ProgressBar progressMore;
	private ImageView imgService;
	// Flag
	private boolean isGettingStatus;
	/**
	 * True only when the status fetch comes from a tap on the service row; getMyPackage reads it
	 * to decide whether a generic RESPONSE_ERROR shows a toast.
	 */
	private boolean isRequestByUser;
	/**
	 * These two flags keep repeated taps from stacking the same confirm dialog; either dialog
	 * button clears them.
	 */
	private boolean isShowingLogoutDialog;
	private boolean isShowingSuggestDialog;
	private BroadcastReceiver mReceiver;
	/**
	 * Created on the first share tap and reused after that, so isVisible can block a second show
	 * while it is open.
	 */
	private FragmentDialogShare dialogShare;
	private FragmentDialogFeedback dialogFeedback;
	// Service status
	public static int state;
	/**
	 * Set to the hosting activity in onCreateView and used for preferences, broadcasts, receiver
	 * registration and dialogs.
	 */
	private static Context mContext;
	/**
	 * Stops two deactivation result dialogs from showing at once; either button clears it.
	 */
	private boolean isShowInfoComplete = false;
	// anti double click
	private long lastClickTime = 0;
	// -------------------------------------------------------------------
	// Override function
	// Factory
	public static FragmentTabMore newInstance() {
		// The arguments bundle is empty, and nothing in this class reads it.
		FragmentTabMore fragment = new FragmentTabMore();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The order matters: mContext must be set before initData reads preferences, initData writes
	 * views that initUI has just found, and the receiver is registered last, once the views exist.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_tab_more, container,
				false);
		mContext = getActivity();
		initUI();
		initData();
		initControl();
		initReceiver();
		return parentView;
	}

	// ---------------------------------------------------------------
	// Private function
	// Init view
	private void initUI() {
		// Selects theme 0 in the material library's shared ThemeManager before the views are
		// looked up.
		ThemeManager.getInstance().setCurrentTheme(0);
		tvMoreProfile = (TextView) parentView.findViewById(R.id.tvMoreProfile);
		btnProfile = (RelativeLayout) parentView
				.findViewById(R.id.btnMoreProfile);
		btnService = (RelativeLayout) parentView
				.findViewById(R.id.btnMoreService);
		btnGuide = (RelativeLayout) parentView.findViewById(R.id.btnGuideActive);
		btnTermOfService = (RelativeLayout) parentView
				.findViewById(R.id.btnMoreTermOfService);
		btnFeedback = (RelativeLayout) parentView
				.findViewById(R.id.btnMoreFeedback);
		btnShare = (RelativeLayout) parentView.findViewById(R.id.btnMoreShare);
		btnVote = (RelativeLayout) parentView.findViewById(R.id.btnMoreVote);
		btnAppInfo = (RelativeLayout) parentView
				.findViewById(R.id.btnMoreAppInfo);
		btnLogout = (RelativeLayout) parentView
				.findViewById(R.id.btnMoreLogout);

		tvPhoneNumber = (TextView) parentView
				.findViewById(R.id.tvMoreServicePhoneNumber);
		tvBtnService = (TextView) parentView
				.findViewById(R.id.tvBtnMoreService);
		tvService = (TextView) parentView.findViewById(R.id.tvMoreService);
		progressMore = (ProgressBar) parentView
				.findViewById(R.id.progressMore);
		imgService = (ImageView) parentView.findViewById(R.id.iconMoreService);
	}

	// Init data
	private void initData() {

		// An empty stored name falls back to the default profile button label; the same rule is
		// reapplied on action_update_profile.
		String profileName = PreferenceUtil.getString(mContext,
				"prefs_profile_name", "");
		tvMoreProfile
				.setText(profileName.length() != 0 ? profileName
						: getResources().getString(R.string.btn_profile));
		// The prefix is cut by length only, without checking its characters, and an id shorter
		// than COUNTRY_CODE_DEFAULT makes substring throw. For example, a two-character code and
		// the id 84912345678 give 0912345678.
		String phoneNumber = ElcController.getInstance().getAccountId(mContext);
		// Replace the "84" country code with a leading zero
		phoneNumber = "0" + phoneNumber.substring(Constants.COUNTRY_CODE_DEFAULT.length());
		tvPhoneNumber.setText(phoneNumber);
		// Each new view resets the shared status to unknown, so the row shows the check-service
		// look until a request answers.
		state = Constants.STATE_SERVICE_NO_STATUS;
		progressMore.setVisibility(View.GONE);
		imgService.setVisibility(View.VISIBLE);
		// checkStatusService only repaints from state; it sends no request.
		checkStatusService();

	}

	// Init event
	private void initControl() {
		btnProfile.setOnClickListener(this);
		btnService.setOnClickListener(this);
		btnTermOfService.setOnClickListener(this);
		btnFeedback.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnVote.setOnClickListener(this);
		btnAppInfo.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		btnGuide.setOnClickListener(this);
	}

	// Init receiver
	private void initReceiver() {
		// Each action is tested by its own if rather than else-if, but a broadcast carries one
		// action, so at most one branch runs.
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(final Context context, Intent intent) {
				// Reload service status

				if (intent.getAction().equals("action_update_state")) {
					// This fragment sends action_update_state after a successful status fetch or
					// deactivation, so the repaint shows the new state.
					checkStatusService();
				}

				// Feedback sent
				if (intent.getAction().equals(
						"show_dialog_feedback_success")) {
					ToastUtil.makeToast(getResources().getString(
							R.string.toast_feedback_success));
				}
				// Tab changed to this tab: fetch status if not known yet
				if (intent.getAction().equals("intent_action_change_tab")) {
					// This tab's index depends on whether the promotion tab is shown: 3 with it
					// and 2 without. If the promotion tab is shown and intent_key_1 is 3, the
					// fetch below may start.
					if (intent.getExtras().getInt("intent_key_1") == (ConfigManager.getInstance().isShowPromotionTab(mContext) ? 3 : 2)) {
						// Switching to this tab fetches only while the status is still unknown and
						// no request is pending; a known status is not re-fetched.
						if (!isGettingStatus
								&& state == Constants.STATE_SERVICE_NO_STATUS) {
							if (NetworkUtil.isNetworkAvailable(mContext)) {
								if (!isGettingStatus) {
									isGettingStatus = true;
									// Automatic fetches clear isRequestByUser, so a generic error
									// on them shows no toast.
									isRequestByUser = false;
									getMyPackage();
									progressMore.setVisibility(View.VISIBLE);
									imgService.setVisibility(View.GONE);
								}
							}
						}
					}
				}

				// Update profile name
				if (intent.getAction().equals(
						"action_update_profile")) {
					// Load from preferences
					String profileName = PreferenceUtil.getString(mContext,
							"prefs_profile_name", "");
					tvMoreProfile
							.setText(profileName.length() != 0 ? profileName
									: getResources().getString(
											R.string.btn_profile));
				}

				// Update service status
				if (intent.getAction().equals(
						"action_refresh_setting_mca")) {
					// Unlike a tab change, a refresh fetches whatever the current state is, as
					// long as the network is up and nothing is pending.
					if (NetworkUtil.isNetworkAvailable(mContext)) {
						if (!isGettingStatus) {
							isGettingStatus = true;
							isRequestByUser = false;
							getMyPackage();
							progressMore.setVisibility(View.VISIBLE);
							imgService.setVisibility(View.GONE);
						}
					}
				}

				if (intent.getAction().equals("action_online")) {

					// An online event fetches only for a registered user while the home activity
					// is open; isRequestByUser keeps whatever value it last had.
					if (PreferenceUtil.getBoolean(context,
							"prefs_is_registered")) {
						if (ActivityHome.isOpened()) {
							if (NetworkUtil.isNetworkAvailable(context)) {
								if (!isGettingStatus) {
									progressMore.setVisibility(View.VISIBLE);
									imgService.setVisibility(View.GONE);
									isGettingStatus = true;
									getMyPackage();
								}
							}
						}
					}
				}
			}
		};
		// Intent action
		IntentFilter filter = new IntentFilter();
		// This filter must list every action the receiver tests, or that branch never fires.
		filter.addAction("show_dialog_feedback_success");
		filter.addAction("action_update_state");
		filter.addAction("action_update_profile");
		filter.addAction("intent_action_change_tab");
		filter.addAction("action_refresh_setting_mca");
		filter.addAction("action_online");
		// This is registered on the activity and unregistered in onDestroyView, once for each
		// view. Until then, broadcasts keep touching this fragment's views.
		mContext.registerReceiver(mReceiver, filter);
	}

	// Check status
	private void checkStatusService() {
		// The activated branch leaves tvService unchanged, because getMyPackage has already
		// written the package name into it. A state outside these three constants leaves the row
		// untouched.
		if (state == Constants.STATE_SERVICE_NO_STATUS) {

			// Service package
			tvService.setText(getResources().getString(
					R.string.text_service_no_status));
			imgService.setImageResource(R.drawable.new_ic_refresh);
			// Btn service
			tvBtnService.setText(getResources()
					.getString(R.string.btn_check_service));
			tvBtnService.setTextColor(getResources().getColor(
					R.color.btn_check));
			btnService
					.setBackgroundResource(R.drawable.new_btn_check_service);

		} else if (state == Constants.STATE_SERVICE_ACTIVATED) {

			// Service package
			imgService.setImageResource(R.drawable.new_ic_activated);
			// Btn service
			tvBtnService.setText(getResources().getString(
					R.string.btn_de_active_service));
			tvBtnService.setTextColor(getResources().getColor(
					R.color.btn_de_activate));
			btnService
					.setBackgroundResource(R.drawable.new_btn_de_active_service);

		} else if (state == Constants.STATE_SERVICE_DE_ACTIVATED) {

			// Service package
			tvService.setText(getResources().getString(
					R.string.text_service_not_activated));
			imgService.setImageResource(R.drawable.new_ic_de_activated);
			tvBtnService.setText(getResources().getString(
					R.string.btn_active_service));
			tvBtnService.setTextColor(getResources()
					.getColor(R.color.btn_active));
			btnService.setBackgroundResource(R.drawable.new_btn_active_service);

		}

	}

	// Override click event
	@Override
	public void onClick(View v) {
		// Taps within 500 ms of the last accepted tap are ignored, and only accepted taps move
		// lastClickTime. For example, taps at 1000, 1400 and 1600 ms run, skip and run.
		if (System.currentTimeMillis() - lastClickTime < 500L) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {

		case R.id.btnMoreProfile:
			Intent intent = new Intent(mContext, ActivityProfile.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;

		case R.id.btnMoreService:
			// Without network, or with a request pending, the tap does nothing and the flags stay
			// as they are.
			if (!isGettingStatus) {
				if (SSSController.getInstance().checkNetwork()) {
					// The flag is set before the branch. The activated path holds it until the
					// deactivation callback or the dialog's negative button, and the deactivated
					// path clears it at once because it sends no request.
					isGettingStatus = true;
					if (state == Constants.STATE_SERVICE_NO_STATUS) {
						progressMore.setVisibility(View.VISIBLE);
						imgService.setVisibility(View.GONE);
						isRequestByUser = true;
						getMyPackage();

					} else if (state == Constants.STATE_SERVICE_ACTIVATED) {

						// No spinner yet: it appears only after the user confirms in the dialog.
						isRequestByUser = true;
						deActiveService();

					} else if (state == Constants.STATE_SERVICE_DE_ACTIVATED) {
						isGettingStatus = false;
						moveToTabSetting();
					}
				}
			}
			break;

		case R.id.btnMoreTermOfService:
			openTos();
			break;

		case R.id.btnMoreFeedback:
			feedBack();
			break;

		case R.id.btnMoreShare:
			share();
			break;

		case R.id.btnMoreVote:
			rateApp();
			break;

		case R.id.btnMoreAppInfo:
			openAppInfo();
			break;

		case R.id.btnMoreLogout:
			logout();
			break;
		}
	}

	private void openTos() {
		// An empty URL shows a literal toast and opens nothing; otherwise the page opens only if
		// checkNetwork passes.
		String tosUrl = ConfigManager.getInstance().getUrlPolicy(mContext);
		if (tosUrl.length() == 0) {
			ToastUtil.makeToast("Empty url");
		} else if (SSSController.getInstance().checkNetwork()) {
			// ActivityAdsDetail receives the title under intent_key_1 and the URL under
			// intent_key_2.
			Bundle bundle = new Bundle();
			bundle.putString("intent_key_1",
					getResources()
					.getString(R.string.btn_guide));
			bundle.putString(
					"intent_key_2", tosUrl);
			Intent intent = new Intent(mContext,
					ActivityAdsDetail.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}

	}

	private void openAppInfo() {
		// Open dialog about mca
		FragmentDialogMoreAbout dialogAbout = new FragmentDialogMoreAbout();
		if (!dialogAbout.isVisible()) {
			dialogAbout.show(getActivity().getSupportFragmentManager(), "dialog_about");
		}
	}

	// Move to tab setting when user press btn active service
	private void moveToTabSetting() {
		// The index sent is one below this tab's own index: 2 with the promotion tab and 1
		// without.
		Intent intent = new Intent("intent_action_move_tab");
		Bundle bundle = new Bundle();
		if (ConfigManager.getInstance().isShowPromotionTab(mContext)) {
			bundle.putInt("intent_key_1", 2);
		} else {
			bundle.putInt("intent_key_1", 1);
		}
		intent.putExtras(bundle);
		mContext.sendBroadcast(intent);
	}

	// De active service
	private void deActiveService() {
		if (SSSController.getInstance().checkNetwork()) {
			showConfirmDeActiveService();
		}
	}

	// Open app page in market
	private void rateApp() {
		// Opens the app's store page by package name; if no app handles market URIs, the exception
		// is caught and only logged.
		Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(myAppLinkToMarket);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	// Feedback
	private void feedBack() {
		// One recipient and a subject, both taken from ConfigManager.
		ArrayList<String> listEmail = new ArrayList<>();
		listEmail.add(ConfigManager.getInstance().getFeedbackEmail(mContext));
		String subject = ConfigManager.getInstance().getFeedbackSubject(mContext);
		PhoneUtils.sendListEmail(mContext, listEmail, subject);
	}

	private void share() {
		// Uses the platform android.app FragmentManager, while openAppInfo uses the support
		// manager.
		FragmentManager fm = getActivity().getFragmentManager();
		if (dialogShare == null) {
			dialogShare = new FragmentDialogShare();
		}
		if (!dialogShare.isVisible()) {
			dialogShare.show(fm, "dialog_share");
		}
	}

	// Logout
	private void logout() {
		if (!isShowingLogoutDialog) {
			isShowingLogoutDialog = true;
			DialogUtil.showDialog(mContext,
					DialogUtil.KEY_DIALOG_CONFIRM_LOGOUT, null, true,
					new DialogListener() {

						@Override
						public void onClickPositiveButton() {
							// The flag is cleared after executeLogout has started, so a repeat tap
							// during confirmation cannot open a second dialog.
							executeLogout();
							isShowingLogoutDialog = false;
						}

						@Override
						public void onClickNegativeButton() {
							isShowingLogoutDialog = false;
						}
					});
		}
	}

	// Execute logout
	private void executeLogout() {
		// The progress dialog stays up until the logout callback dismisses it.
		final AlertDialog dialog = ProgressDialogUtil.showDialog(mContext,
				getResources().getString(R.string.progress_logout), false);
		ElcController.getInstance().logout(mContext, new ResponseCodeListener() {

			@Override
			public void onResultCode(int code) {
				// There is only a default case, so every result code, success or not, dismisses
				// the dialog, runs the local deactivation, opens the welcome screen and finishes
				// the host activity.
				switch (code) {
				default:
					dialog.dismiss();
					SSSController.getInstance().executeDeActive(mContext);
					Intent i = new Intent(mContext, ActivityWelcome.class);
					mContext.startActivity(i);
					getActivity().finish();
					break;
				}
			}
		});
	}

	// Call check status service
	private void getMyPackage() {
		// Announces action_refresh_package to other receivers before the request is issued.
		mContext.sendBroadcast(new Intent("action_refresh_package"));
		SSSController.getInstance().getMyPackage(new McaListener() {

			@Override
			public void onResult(Object obj) {

				// The spinner and flag are reset first for every response code, so the next
				// request can start whatever the outcome.
				progressMore.setVisibility(View.GONE);
				imgService.setVisibility(View.VISIBLE);
				isGettingStatus = false;
				ResponseGetMyPackage response = (ResponseGetMyPackage) obj;
				switch (response.getResponseCode()) {
				case ResponseCodeMca.RESPONSE_CODE_OK:
					String pack = response.getPackageName();
					int status = response.getStatus();
					// Any status other than activated maps to deactivated; only the activated case
					// writes the package name into tvService.
					if (status == Constants.STATE_SERVICE_ACTIVATED) {
						state = Constants.STATE_SERVICE_ACTIVATED;
						tvService.setText(getResources().getString(
								R.string.text_service_activated_package, pack));

					} else {
						state = Constants.STATE_SERVICE_DE_ACTIVATED;
					}
					// The fragment's own receiver picks this up and calls checkStatusService to
					// repaint.
					mContext.sendBroadcast(new Intent("action_update_state"));
					break;

				case ResponseCodeMca.RESPONSE_CODE_PHONE_NUMBER_NOT_SUPPORT:
					ToastUtil.makeToast(response.getResponseDesc());
					// Failures send action_loading_complete instead of action_update_state, so
					// state and the row stay as they were.
					mContext.sendBroadcast(new Intent("action_loading_complete"));
					break;

				case ResponseCodeMca.RESPONSE_CODE_REQUEST_INVALID:
					ToastUtil.makeToast(response.getResponseDesc());
					mContext.sendBroadcast(new Intent("action_loading_complete"));
					break;

				case ResponseCodeMca.RESPONSE_CODE_SESSION_ID_INVALID:
					// An invalid session shows no toast and sends no broadcast.
					break;

				case ResponseCodeMca.RESPONSE_ERROR:
					if (isRequestByUser) {
						ToastUtil.makeToast(getResources().getString(R.string.toast_other_error));	
					}
					mContext.sendBroadcast(new Intent("action_loading_complete"));
					break;

				case ResponseCodeMca.RESPONSE_CODE_INTERNAL_ERROR:
					ToastUtil.makeToast(response.getResponseDesc());
					mContext.sendBroadcast(new Intent("action_loading_complete"));
					break;

				default:
					ToastUtil.makeToast(response.getResponseDesc());
					mContext.sendBroadcast(new Intent("action_loading_complete"));
					break;
				}

			}
		});
	}

	// Dialog suggest active service
	private void showDialogSuggestActiveService() {
		if (!isShowingSuggestDialog) {
			isShowingSuggestDialog = true;
			DialogUtil.showDialog(mContext,
					DialogUtil.KEY_DIALOG_SUGGEST_ACTIVE_SERVICE, null, false,
					new DialogListener() {

						@Override
						public void onClickPositiveButton() {
							// Move to tab setting
							moveToTabSetting();
							isShowingSuggestDialog = false;
						}

						@Override
						public void onClickNegativeButton() {
							isShowingSuggestDialog = false;
						}
					});
		}
	}

	/**
	 * Show dialog confirm de-active service
	 */
	public void showConfirmDeActiveService() {
		// This dialog has no guard of its own; onClick's isGettingStatus check is what keeps a
		// second one from opening while the first is pending.
		DialogUtil.showDialog(mContext,
				DialogUtil.KEY_DIALOG_CONFIRM_DE_ACTIVE_SERVICE, null, true,
				new DialogListener() {

					@Override
					public void onClickPositiveButton() {
						// The spinner starts only after confirmation; isGettingStatus is already
						// true from onClick.
						progressMore.setVisibility(View.VISIBLE);
						imgService.setVisibility(View.GONE);
						SSSController.getInstance().deActiveMca(
								new McaListener() {

									@Override
									public void onResult(Object obj) {
										ResponseDeActiveMCA response = (ResponseDeActiveMCA) obj;
										progressMore.setVisibility(View.GONE);
										imgService.setVisibility(View.VISIBLE);
										// Cleared for every response code, so the service row
										// accepts taps again.
										isGettingStatus = false;
										switch (response.getResponseCode()) {
										case ResponseCodeMca.RESPONSE_CODE_OK:
											// state changes only on success, and the
											// action_update_state broadcast below repaints the
											// row.
											state = Constants.STATE_SERVICE_DE_ACTIVATED;
											// Show dialog progress complete
											showInfoDeActiveServiceComplete(0);
											// Set sleep mode default
											Calendar cal = Calendar.getInstance();
											// Writes the default sleep window with one Calendar:
											// the start is 00:00:00 today, then the hour is
											// changed to give a finish of 06:00:00 the same day.
											// Milliseconds are not cleared, but the converter
											// decides what is kept.
											cal.set(Calendar.HOUR_OF_DAY, 0);
											cal.set(Calendar.MINUTE, 0);
											cal.set(Calendar.SECOND, 0);
											PreferenceUtil
													.setString(
															mContext,
															"prefs_config_start_sleep_time",
															TimeUtil.convertSleepDateToString(cal.getTime()));
											cal.set(Calendar.HOUR_OF_DAY, 6);
											PreferenceUtil.setString(
													mContext,
													"prefs_config_finish_sleep_time",
													TimeUtil.convertSleepDateToString(cal
															.getTime()));

											// Reset notify me data
											NotifyMeManager.getInstance().resetDataNotifyMe();
											// Clears the locally stored notify-me and phone-book
											// data after a successful deactivation.
											PhoneBookManager.getInstance().resetDataPhoneBook();
											mContext.sendBroadcast(new Intent("action_update_state"));
											break;

										case ResponseCodeMca.RESPONSE_CODE_PHONE_NUMBER_NOT_SUPPORT:
											ToastUtil.makeToast(response.getResponseDesc());
											break;

										case ResponseCodeMca.RESPONSE_CODE_REQUEST_INVALID:
											ToastUtil.makeToast(response.getResponseDesc());
											break;

										case ResponseCodeMca.RESPONSE_ERROR:
											// The named error codes only show a toast and leave
											// state as it was.
											ToastUtil.makeToast(getResources().getString(R.string.toast_active_active_error));
											break;

										case ResponseCodeMca.RESPONSE_CODE_INTERNAL_ERROR:
											ToastUtil.makeToast(response.getResponseDesc());
											break;

										// SSSController retries after a new login; its answer is the one reported.
										case ResponseCodeMca.RESPONSE_CODE_SESSION_ID_INVALID:
											break;

										default:
											// Show dialog progress complete
											showInfoDeActiveServiceComplete(1);
											break;
										}
									}
								});
					}

					@Override
					public void onClickNegativeButton() {
						// Declining releases the flag that onClick set before opening this dialog.
						isGettingStatus = false;
					}
				});
	}

	private void showInfoDeActiveServiceComplete(int key) {
		// Key 0 picks the success dialog and key 1 the failure dialog; any other key passes -1 on
		// to DialogUtil.
		int dialogKey = -1;

		switch (key) {
		case 0:
			dialogKey = DialogUtil.KEY_DIALOG_SENT_DE_ACTIVE_MESSAGE_SUCCESS;
			break;

		case 1:
			dialogKey = DialogUtil.KEY_DIALOG_SENT_DE_ACTIVE_MESSAGE_FAILED;
			break;

		default:
			break;
		}
		// While a result dialog is open, a second result is dropped rather than queued.
		if (!isShowInfoComplete) {
			isShowInfoComplete = true;

			DialogUtil.showDialog(mContext, dialogKey, null, true,
					new DialogListener() {

						@Override
						public void onClickPositiveButton() {
							isShowInfoComplete = false;
						}

						@Override
						public void onClickNegativeButton() {
							isShowInfoComplete = false;
						}
					});
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters from the activity that mContext was set to when this view was created.
		getActivity().unregisterReceiver(mReceiver);
	}
}
