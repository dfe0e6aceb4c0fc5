/*
 * Holds the app's shared constants: preference keys, intent action and extra names, dialog
 * argument keys, request codes, date patterns, file path pieces and server path fragments. Every
 * member is static, so values are read straight off the class with no instance. Most are final,
 * but a few are plain static fields that any code can reassign, and every reader then sees the new
 * value.
 */
package com.ralrerio.mca.common;

public class Constants {

    /**
     * Not final, so this value can be replaced at runtime, and all later reads get whatever was
     * assigned last.
     */
    public static String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";
    /**
     * SimpleDateFormat-style pattern in which HH is the 24-hour clock, so a quarter past two in
     * the afternoon shows as 14:15:00 in the time part.
     */
    public static final String FORMAT_DATE_ADS = "yyyy/MM/dd HH:mm:ss";
    /**
     * Calling code as bare digits, with no leading plus sign.
     */
    public static final String COUNTRY_CODE_DEFAULT = "84";
    /**
     * Sleep times carry seconds in this pattern but not in the display pattern below, so 22:30:00
     * parsed with FORMAT_SLEEP_TIME and reformatted with FORMAT_SLEEP_TIME_DISPLAY gives 22:30.
     */
    public static final String FORMAT_SLEEP_TIME = "HH:mm:ss";
    public static final String FORMAT_SLEEP_TIME_DISPLAY = "HH:mm";
    /**
     * Eight digits with no separators: two for the day, two for the month, then a four-digit year.
     */
    public static final String FORMAT_DATE_OF_BIRTH = "ddMMyyyy";
    /**
     * Preference key names, each a distinct string, so no two settings share one storage key.
     */
    public static final String PREFS_IS_SHOW_DIALOG_DETAIL = "prefs_is_show_dialog_detail";
    public static final String PREFS_IS_FIRST_TIME_GET_CONFIG = "prefs_is_first_time_get_config";
    public static final String PREFS_IS_FIRST_TIME_GET_MCA_PACKAGE = "prefs_is_first_time_get_mca_package";
    public static final String PREFS_CONFIG_SHARE_FACEBOOK = "prefs_config_share_facebook";
    public static final String PREFS_CONFIG_SHARE_SMS = "prefs_config_share_sms";
    public static final String PREFS_IS_CLOSED_APP = "prefs_is_closed_app";
    public static final String PREFS_CONFIG_FINISH_SLEEP_TIME = "prefs_config_finish_sleep_time";
    public static final String PREFS_CONFIG_START_SLEEP_TIME = "prefs_config_start_sleep_time";
    public static final String PREFS_CONFIG_FILTER_PATTERN = "prefs_config_filter_pattern";
    public static final String PREFS_CONFIG_NETWORK_PREFIX = "prefs_config_network_prefix";
    public static final String PREFS_CONFIG_FORWARD_GUIDE = "prefs_config_forward_guide";
    public static final String PREFS_IS_SCANNED_INBOX = "prefs_is_scanned_inbox";
    public static final String PREFS_IS_HIDING_RESEND_PIN = "prefs_is_hiding_resend_pin";
    public static final String PREFS_IS_HIDING_GET_OTP_CODE = "prefs_is_hiding_get_otp_code";
    public static final String PREFS_PROFILE_EMAIL = "prefs_profile_email";
    public static final String PREFS_PROFILE_DATE_OF_BIRTH = "prefs_profile_date_of_birth";
    public static final String PREFS_PROFILE_GENDER = "prefs_profile_gender";
    public static final String PREFS_PROFILE_NAME = "prefs_profile_name";
    public static final String PREFS_FEEDBACK_TEXT = "prefs_feedback_text";
    public static final String PREFS_PROFILE_NOTE = "prefs_profile_note";
    public static final String PREFS_IS_REGISTERED = "prefs_is_registered";
    public static final String PREFS_CURRENT_TAB_HOME = "prefs_current_tab_home";
    /**
     * TEXT_INPUT_DIALOG_TITLE and CONFIRM_DIALOG_TITLE both hold "title", so they name the same
     * argument key.
     */
    public static final String TEXT_INPUT_DIALOG_TITLE = "title";
    public static final String CONFIRM_DIALOG_MESSAGE = "message";
    public static final String CONFIRM_DIALOG_TITLE = "title";
    public static final String CONFIRM_DIALOG_TYPE = "type";
    public static final String SERVICE_ID_MCA = "MCA";
    public static final String INTENT_RESULT_VOICE_KEY = "intent_result_voice_key";
    public static final String INTENT_ACTION_LOADING_COMPLETE = "action_loading_complete";
    public static final String INTENT_ACTION_UPDATE_PROMOTION = "action_update_promotion";
    public static final String INTENT_SHOW_INFO_SENT_MESSAGE_SUCCESS = "show_info_sent_message_success";
    public static final String INTENT_SHOW_DIALOG_CONFIRM_DEACTIVE_SERVICE = "show_dialog_confirm_deactive_service";
    public static final String INTENT_SHOW_DIALOG_CONFIRM_ACTIVE_SERVICE = "show_dialog_confirm_active_service";
    public static final String INTENT_SHOW_DIALOG_INFO_SENT_DE_ACTIVE_SERVICE_MESSAGE_COMPLETE = "show_dialog_info_sent_de_active_service_message_complete";
    public static final String INTENT_SHOW_DIALOG_INFO_SENT_ACTIVE_SERVICE_MESSAGE_COMPLETE = "show_dialog_info_sent_active_service_message_complete";
    public static final String INTENT_ACTION_UPDATE_STATE = "action_update_state";
    public static final String INTENT_ACTION_UPDATE_PROFILE = "action_update_profile";
    public static final String INTENT_ACTION_GET_MCA_PACKAGE_COMPLETE = "action_get_mca_package_complete";

    /**
     * The value does not follow the action_ prefix of its neighbours, so any match must use the
     * literal get_miss_call_complete rather than a name derived from the constant.
     */
    public static final String INTENT_ACTION_UPDATE_NEW_MISS_CALL = "get_miss_call_complete";
    public static final String INTENT_ACTION_ACTIVE_SERVICE_MCA_COMPLETE = "action_active_service_mca_complete";
    public static final String INTENT_ACTION_DE_ACTIVE_SERVICE_MCA_COMPLETE = "action_de_active_service_mca_complete";
    public static final String INTENT_ACTION_SELECT_AVATAR = "action_select_avatar";
    public static final String INTENT_ACTION_SMS_OTP_CODE = "action_sms_otp_code";
    public static final String INTENT_ACTION_PERMISSION_CHANGE = "action_permission_change";
    public static final String INTENT_ACTION_UPDATE_AFTER_PERMISSION_CHANGE = "action_update_after_permission_change";
    public static final String INTENT_ACTION_MOVE_TAB = "intent_action_move_tab";
    public static final String INTENT_ACTION_OFFLINE = "action_offline";
    public static final String INTENT_ACTION_ONLINE = "action_online";
    public static final String INTENT_ACTION_REFRESH_LIST_MISS_CALL = "action_refresh_list_miss_call";
    public static final String INTENT_ACTION_REFRESH_SETTING_MCA = "action_refresh_setting_mca";

    /**
     * Generic extra keys declared with key 2 before key 1, which has no effect on their values.
     */
    public static final String INTENT_KEY_2 = "intent_key_2";
    public static final String INTENT_KEY_1 = "intent_key_1";
    public static final String INTENT_KEY_BANNER_IMAGE_URI = "intent_key_banner_image_uri";
    public static final String INTENT_ACTION_REFRESH_PACKAGE = "action_refresh_package";
    public static final String INTENT_ACTION_LIKE_APP_COMPLETE = "action_like_app_complete";
    public static final String INTENT_ACTION_GET_LIKES_COMPLETE = "action_get_likes_complete";
    public static final String INTENT_ACTION_CHANGE_TAB = "intent_action_change_tab";

    /**
     * Message type codes 0, 1 and 2 are distinct, so one int tells the three kinds apart.
     */
    public static final int TYPE_DE_ACTIVE_SERVICE_MESSAGE = 2;
    public static final int TYPE_ACTIVE_SERVICE_MESSAGE = 1;
    public static final int TYPE_TEXT_MESSAGE = 0;

    /**
     * Request codes 100, 101, 102 and 1001 are all different, so one result handler can tell which
     * request returned.
     */
    public static final int VOICE_RECOGNITION_REQUEST_CODE = 1001;
    public static final int REQUEST_TAKE_PHOTO = 101;
    public static final int REQUEST_SELECT_PHOTO = 100;
    public static final int REQUEST_CROP_PICTURE = 102;
    /**
     * A square size of 720 by 720.
     */
    public static final int USER_PHOTO_WIDTH = 720;
    public static final int USER_PHOTO_HEIGHT = 720;
    /**
     * Bounds of a phone number length range, with 9 as the minimum and 15 as the maximum.
     */
    public static final int MAX_LENGTH_PHONE = 15;
    public static final int MIN_LENGTH_PHONE = 9;
    /**
     * Regular expression matching any single non-digit character. Used with String.replaceAll and
     * an empty replacement, it turns "+84 90-123" into "8490123".
     */
    public static final String PHONE_NUMBER_PATTERN = "[^\\d]";
    /**
     * Joined by plain string concatenation, PATH_SSS plus PATH_SSS_AVATAR gives /SSS/userPhoto,
     * and FILE_AVATAR_NAME plus FILE_IMAGE_TYPE gives avatar.jpg.
     */
    public static final String PATH_SSS = "/SSS";
    public static final String PATH_SSS_IMAGE = "/image";
    public static final String PATH_SSS_AVATAR = "/userPhoto";
    public static final String PATH_SSS_LOG = "/log";
    public static final String PATH_SSS_CACHE = "/cache";
    public static final String FILE_IMAGE_TYPE = ".jpg";
    public static final String FILE_AVATAR_NAME = "avatar";
    public static final String INTENT_REQUEST_DONE = "intent_request_done";
    public static final String INDEX_TAB = "index_tab";
    public static final String KEY_TIME_REMIND = "time_remind";
    /**
     * These timing and length values are non-final, so they can be changed at runtime. Their units
     * are not stated here.
     */
    public static int TIME_TO_HIDE_GET_CODE_BUTTON = 30;
    public static int TIME_TO_HIDE_GET_INFO_PACKAGE_BUTTON = 5;
    public static int TIME_TO_HIDE_GET_INFO_PACKAGE_PROGRESS = 20;
    public static int TIME_TO_CHANGE_EACH_BANNER_ADS = 8000;
    public static int MAX_LENGTH_FEEDBACK = 2000;
    public static final String INTENT_KEY_ALARM_CALL_BACK = "intent_key_alarm_call_back";
    public static final String PHONE_NUMBER_OTP = "9232";
    public static final String INTENT_SHOW_DIALOG_FEEDBACK_SUCCESS = "show_dialog_feedback_success";
    public static final String INTENT_SHOW_DIALOG_WRONG_LOGIC = "show_dialog_wrong_logic";
    public static final String KEY_SHOW_ALERT_DIALOG = "show_alert_dialog";
    public static final String INTENT_ACTION_SHOW_HIDE_DIALOG_DETAIL = "action_show_hide_dialog_detail";
    /**
     * Three distinct title strings, so a received title matches at most one of them.
     */
    public static final String GCM_TITLE_MCA = "MCA_Info";
    public static final String GCM_TITLE_SURVEY = "MCA_Survey";
    public static final String GCM_TITLE_UPDATE = "MCA_Update";
    /**
     * Success is 0 and failure is 1. DIALOG_CONFIRM_NETWORK_ERROR_TYPE also holds 1, so these ints
     * are unambiguous only within their own use.
     */
    public static final int INTENT_RESULT_KEY_SUCCESS = 0;
    public static final int INTENT_RESULT_KEY_FAILED = 1;
    public static final int DIALOG_CONFIRM_NETWORK_ERROR_TYPE = 1;
    public static final String INTENT_SHOW_DIALOG_EXIT_APP = "show_dialog_exit_app";
    public static final String INTENT_SHOW_DIALOG_SERVER_ERROR = "show_dialog_server_error";
    public static final String INTENT_SHOW_DIALOG_ERROR_NETWORK = "show_dialog_error_network";
    public static final String INTENT_SHOW_DIALOG_CONFIRM_LOG_OUT = "show_dialog_confirm_log_out";
    /**
     * Server path fragments. Those ending in a slash form a longer path when text is appended, so
     * "/contact/" plus "7" gives "/contact/7". Several fragments share one string, such as the
     * get-list and delete contact paths, or the unregister and delete-phone forward paths, so the
     * path alone does not tell those operations apart.
     */
    public static final String METHOD_GET_CONTACT_LIST_PHONE_BOOK = "/contact/";
    public static final String METHOD_ADD_CONTACT_TO_PHONE_BOOK = "/contact";
    public static final String METHOD_DELETE_CONTACT_TO_PHONE_BOOK = "/contact/";
    public static final String METHOD_ACTIVE_FORWARD = "/forward/contact";
    public static final String METHOD_RESEND_PIN = "/pin";
    public static final String METHOD_GET_LIST_PACKAGE = "/packages";
    public static final String METHOD_GET_SERVICE_DETAIL = "/service/details/";
    public static final String METHOD_GET_MISS_CALL = "/MCAInfoCmd";
    public static final String METHOD_GET_MY_PACKAGE = "/service/";
    public static final String METHOD_ACTIVE_EMAIL = "/email/active";
    public static final String METHOD_DE_ACTIVE_EMAIL = "/email/";
    public static final String METHOD_GET_MCA_CONFIG = "/getMCAConfig";
    public static final String METHOD_ADD_SLEEP_TIME = "/sleeptime";
    public static final String METHOD_DELETE_SLEEP_TIME = "/sleeptime/";
    public static final String METHOD_REGISTER_FORWARD = "/forward";
    public static final String METHOD_UN_REGISTER_FORWARD = "/forward/";
    public static final String METHOD_DELETE_PHONE_FORWARD = "/forward/";
    public static final String METHOD_REGISTER_EMAIL = "/email";
    public static final String METHOD_UN_REGISTER_EMAIL = "/email/";
    public static final String METHOD_REGISTER_NOTIFY_ME = "/notify";
    public static final String METHOD_UN_REGISTER_NOTIFY_ME = "/notify/";
    public static final String METHOD_DELETE_NUMBER_NOTIFY_ME = "/notify/";
    public static final String METHOD_ADD_NUMBER_NOTIFY_ME = "/notify/contact";
    public static final String METHOD_ACTIVE_MCA = "/service";
    public static final String METHOD_DE_ACTIVE_MCA = "/service/";
    public static final String OS_NAME = "android";
    /**
     * Service states. No status is -1, which lies outside the 1 and 2 used for activated and
     * deactivated, and all three are non-final.
     */
    public static int STATE_SERVICE_NO_STATUS = -1;
    public static int STATE_SERVICE_DE_ACTIVATED = 2;
    public static int STATE_SERVICE_ACTIVATED = 1;
    /**
     * Search flags that start as true and are non-final, so either mode can be switched off at
     * runtime.
     */
    public static boolean IS_SEARCH_BY_NAME = true;
    public static boolean IS_SEARCH_BY_PHONE_NUMBER = true;


}
