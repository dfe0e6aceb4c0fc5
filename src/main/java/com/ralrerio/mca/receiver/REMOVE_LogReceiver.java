/*
 * Turns a broadcast carrying an event code and optional detail text into one timestamped log line.
 * When the isWriteLog flag is set, it appends that line to a file on external storage. onReceive
 * acts only on intents whose action equals KEY_LOG_RECEIVER, builds the line from the current time
 * plus the extras, and hands it to writeToSDFile. writeToSDFile opens, appends and closes the file
 * on every call. File errors are printed and swallowed, so a sender is never told whether its line
 * was stored.
 */
package com.ralrerio.mca.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.ralrerio.mca.util.TimeUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class REMOVE_LogReceiver extends BroadcastReceiver {
    public static final String TAG = REMOVE_LogReceiver.class.getSimpleName();
    /**
     * Used as the intent action string, not as an extras key; onReceive compares the incoming
     * action against it.
     */
    public static final String KEY_LOG_RECEIVER = "key_log_receiver";
    public static final String KEY_LOG_RECEIVER_KEY = "key_log_receiver_key";
    /**
     * Extras key for the int event code, which becomes the middle field of the log line.
     */
    public static final String KEY_LOG_RECEIVER_CONTENT = "key_log_receiver_content";
    public static final String KEY_LOG_RECEIVER_CONTENT_DETAIL = "key_log_receiver_content_detail";
    /**
     * Codes run from 0 to 30 without gaps; onReceive writes whatever int arrives into the line
     * without checking it against this list.
     */
    public static final int KEY_LOG_ACTION_DIALOG = 0;
    public static final int KEY_LOG_ACTION_DIALOG_CALL = 1;
    public static final int KEY_LOG_ACTION_DIALOG_MESSAGE = 2;
    public static final int KEY_LOG_ACTION_DIALOG_MESSAGE_SEND = 3;
    public static final int KEY_LOG_ACTION_DIALOG_CALL_BACK = 4;
    public static final int KEY_LOG_ACTION_DIALOG_CALL_BACK_SET_ALARM = 5;
    public static final int KEY_LOG_ACTION_DIALOG_DETAIL_EXTEND = 6;
    public static final int KEY_LOG_ACTION_DIALOG_DETAIL_COLLAPSE = 7;
    public static final int KEY_LOG_ACTION_DIALOG_CLOSE = 8;
    public static final int KEY_LOG_ACTION_HOME_ACTIVE_SERVICE = 9;
    public static final int KEY_LOG_ACTION_HOME_ACTIVE_SERVICE_SEND = 10;
    public static final int KEY_LOG_ACTION_HOME_DE_ACTIVE_SERVICE = 11;
    public static final int KEY_LOG_ACTION_HOME_DE_ACTIVE_SERVICE_SEND = 12;
    public static final int KEY_LOG_ACTION_HOME_GET_PACKAGE_INFO = 13;
    public static final int KEY_LOG_ACTION_HOME_LIKE = 14;
    public static final int KEY_LOG_ACTION_HOME_FEEDBACK = 15;
    public static final int KEY_LOG_ACTION_HOME_FEEDBACK_SEND = 16;
    public static final int KEY_LOG_ACTION_HOME_SHARE = 17;
    public static final int KEY_LOG_ACTION_HOME_SHARE_FACEBOOK = 18;
    public static final int KEY_LOG_ACTION_HOME_SHARE_SMS = 19;
    public static final int KEY_LOG_ACTION_HOME_SHARE_CLOSE = 20;
    public static final int KEY_LOG_ACTION_HISTORY_ITEM_CALL = 21;
    public static final int KEY_LOG_ACTION_HISTORY_TAB_ALL = 22;
    public static final int KEY_LOG_ACTION_HISTORY_TAB_UNREAD = 23;
    public static final int KEY_LOG_ACTION_DETAIL = 24;
    public static final int KEY_LOG_ACTION_DETAIL_MESSAGE = 25;
    public static final int KEY_LOG_ACTION_DETAIL_CALL = 26;
    public static final int KEY_LOG_ACTION_DETAIL_ADD_CONTACT = 27;
    public static final int KEY_LOG_ACTION_DETAIL_EDIT_CONTACT = 28;
    public static final int KEY_LOG_ACTION_PROFILE_LOGOUT = 29;
    public static final int KEY_LOG_ACTION_PROFILE_LOGOUT_SEND = 30;


    /**
     * Gates the file write in onReceive; while it is false, the line is built and then dropped.
     */
    private boolean isWriteLog = false;

    public REMOVE_LogReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(KEY_LOG_RECEIVER)) {
            // -1 survives only when the intent has no extras at all; with extras but no code under
            // the key, Bundle.getInt returns 0.
            int key = -1;
            String contentDetail = "";
            String time = TimeUtil.convertLongToFullDateTime(System.currentTimeMillis());
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                key = bundle.getInt(KEY_LOG_RECEIVER_CONTENT);
                contentDetail = bundle.getString(KEY_LOG_RECEIVER_CONTENT_DETAIL);
            }
            // For code 3 and detail "abc" the line is "<time>|3|abc"; with no detail it ends in
            // "|3|", so there are always three fields.
            String content = time + "|" + key + "|";
            if (contentDetail != null) {
                content += contentDetail;
            }
            if (isWriteLog) {
                writeToSDFile(content);
            }
        }
    }

    /**
     * Appends content plus a line separator to sss.log in the SSS/log folder under the external
     * storage root, creating missing folders first.
     */
    private void writeToSDFile(String content){

        // Find the root of the external storage.
        File root = android.os.Environment.getExternalStorageDirectory();

        File dir = new File (root.getAbsolutePath() + "/SSS/log");
        dir.mkdirs();
        File file = new File(dir, "sss.log");

        try {
            // The true flag opens the file in append mode, so earlier lines are kept and each call
            // adds exactly one line.
            FileWriter fw = new FileWriter(file, true);
            BufferedWriter bw = new BufferedWriter(fw);
            PrintWriter pw = new PrintWriter(bw);
            pw.println(content);
            pw.flush();
            // Closing the PrintWriter flushes and closes the writers beneath it.
            pw.close();
            bw.close();
            fw.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i(TAG, "******* File not found. Did you" +
                    " add a WRITE_EXTERNAL_STORAGE permission to the   manifest?");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
