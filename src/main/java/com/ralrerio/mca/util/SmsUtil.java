/*
 * Sends text messages, scans the SMS inbox for missed-call alert messages and extracts one-time
 * codes from incoming texts. sendSms records the requested message type in shared static state and
 * copies each sent text into the sent box. scanSMSInbox runs every inbox message whose sender
 * SmsMcaAnalyzer recognises through parseSmsMca. parseSmsMca converts the analyzer's call entities
 * into MCAInf records and hands them to PageCallManager. parseSmsOTP pulls the code from the tail
 * of a message and passes it on as a broadcast.
 */
package com.ralrerio.mca.util;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.util.Log;

import com.lordetor.sss.Entity.MCAEntity;
import com.lordetor.sss.MCAInfo;
import com.lordetor.sss.McaAnalyzerResult;
import com.lordetor.sss.SmsMcaAnalyzer;
import com.ralrerio.mca.common.Constants;
import com.ralrerio.mca.database.PageCallManager;
import com.ralrerio.mca.task.getMissCall.MCAInf;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SmsUtil {
	private static String TAG = SmsUtil.class.getSimpleName();
	/**
	 * Holds the type passed to the latest sendSms call, read back through getTypeOfSMSMessage; it
	 * stays -1 until sendSms runs once.
	 */
	private static int typeOfSMSMessage = -1;

	public static int getTypeOfSMSMessage() {
		return typeOfSMSMessage;
	}

	/**
	 * Only Constants.TYPE_TEXT_MESSAGE sends anything; other types just update typeOfSMSMessage.
	 * Any exception, including one from the provider insert, is printed and swallowed, so callers
	 * get no failure signal.
	 */
	public static void sendSms(Context context, String phoneNumber,
			String message, final int typeOfMessage) {
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";
		typeOfSMSMessage = typeOfMessage;
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
				new Intent(SENT), 0);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,
				new Intent(DELIVERED), 0);

		try {
			ContentValues values = new ContentValues();
			SmsManager sms = SmsManager.getDefault();
			switch (typeOfMessage) {
			case Constants.TYPE_TEXT_MESSAGE:
				Log.d(TAG, "Send: " + message + " to " + phoneNumber);
				// Text that needs more than one SMS is split by SmsManager.divideMessage and sent
				// as a multipart message.
				if (CharacterUtil.isMultiPartMessage(message)) {
					ArrayList<String> parts = sms.divideMessage(message);
					ArrayList<PendingIntent> sentList = new ArrayList<PendingIntent>();
					ArrayList<PendingIntent> deliveredList = new ArrayList<PendingIntent>();
					sentList.add(sentPI);
					deliveredList.add(deliveredPI);
					sms.sendMultipartTextMessage(phoneNumber, null, parts,
							sentList, deliveredList);
				} else {
					sms.sendTextMessage(phoneNumber, null, message, sentPI,
							deliveredPI);
				}

				// Runs as soon as the send call returns, not after delivery, so the sent-box row
				// is written even if the send later fails.
				values.put("address", phoneNumber);
				values.put("body", message);
				values.put("date", System.currentTimeMillis());
				// Record the message in the sent box
				context.getContentResolver().insert(
						Uri.parse("content://sms/sent"), values);
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the whole inbox, newest first, and treats each message from a sender the analyzer
	 * recognises as a missed-call alert, handling it in first-time mode. A debug summary of every
	 * address and body is collected and logged.
	 */
	public static void scanSMSInbox(Context mContext) {
		StringBuilder smsBuilder = new StringBuilder();
		try {
			String pattern = PreferenceUtil.getString(mContext,
					"prefs_config_filter_pattern", "");
			SmsMcaAnalyzer smsMcaAnalyzer = SmsMcaAnalyzer.getInstance(pattern);
			Uri uri = Uri.parse("content://sms/inbox");
			String[] projection = new String[] { "_id", "address", "person",
					"body", "date", "type" };
			Cursor cur = mContext.getContentResolver().query(uri, projection,
					null, null, "date desc");
			if (cur.moveToFirst()) {
				int index_Address = cur.getColumnIndex("address");
				int index_Body = cur.getColumnIndex("body");
				do {
					String strAddress = cur.getString(index_Address);
					String strbody = cur.getString(index_Body);

					smsBuilder.append("[ ");
					smsBuilder.append(strAddress + ", ");
					smsBuilder.append(strbody + ", ");
					smsBuilder.append(" ]\n\n");
					if (smsMcaAnalyzer.isSmsMca(strAddress)) {
						parseSmsMca(mContext, strAddress, strbody, true);
					}
				} while (cur.moveToNext());

				if (!cur.isClosed()) {
					cur.close();
				}
			} else {
				smsBuilder.append("no result!");
				cur.close();
			} // end if
			Log.d("HOHOHO", smsBuilder.toString());
		} catch (SQLiteException ex) {
			Log.d("SQLiteException", ex.getMessage());
		}
	}

	/**
	 * Returns false when the analyzer yields no MCAInfo or no entity list. Otherwise it forwards
	 * the calls and returns whether the sender is a recognised alert sender. With isFirstTime the
	 * calls go through executeDataMissCall and the current page list is reset afterwards;
	 * otherwise executeMca is used.
	 */
	public static boolean parseSmsMca(Context mContext, String from,
			String body, boolean isFirstTime) {
		String pattern = PreferenceUtil.getString(mContext,
				"prefs_config_filter_pattern", "");
		SmsMcaAnalyzer smsMcaAnalyzer = SmsMcaAnalyzer.getInstance(pattern);
		McaAnalyzerResult result = smsMcaAnalyzer.analyze(from, body);
		MCAInfo info = result.getMcaInfo();
		if (info == null) {
			return false;
		}
		LinkedList<MCAEntity> listMcaInfo = info.getmMCAEntity();
		if (listMcaInfo == null) {
			return false;
		}
		List<MCAInf> list = new ArrayList<MCAInf>();
		String sessionMcaId = result.getSession_MCA_id();
		// Copies id, caller, time, caller name and called number one-to-one, keeping the
		// analyzer's order.
		for (int i = 0; i < listMcaInfo.size(); i++) {
			MCAInf inf = new MCAInf();
			inf.setCallId(listMcaInfo.get(i).getCallID());
			inf.setCaller(listMcaInfo.get(i).getCaller());
			inf.setCallTime(listMcaInfo.get(i).getCallTime());
			inf.setCallerName(listMcaInfo.get(i).getCallerName());
			inf.setCalled(listMcaInfo.get(i).getCalled());
			list.add(inf);
		}
		if (isFirstTime) {
			PageCallManager.getInstance().executeDataMissCall(list,
					sessionMcaId, true, true);
			PageCallManager.getInstance().resetCurrentListPageCall();
		} else {
			PageCallManager.getInstance().executeMca(list, sessionMcaId, true);
		}
		return smsMcaAnalyzer.isSmsMca(from);
	}

	public static void parseSmsOTP(Context mContext, String from, String body) {
		// only match the content when the message is sent from 9232
		if (from.equals("9232")) {
			Log.d(TAG, "Parsing OTP");
			String[] msg = body.split(":");
			// Takes the text after the last colon, trimmed: a body ending in "code: 4821 " yields
			// "4821", and a body with no colon is used whole.
			String otpCode = msg[msg.length - 1].trim();
			Log.e(TAG, "Parsed OTP");
			// A local broadcast: it reaches only this app's receivers (ActivityInputCode).
			Intent i = new Intent("action_sms_otp_code");
			i.setPackage(mContext.getPackageName());
			Bundle bundle = new Bundle();
			bundle.putString("intent_key_1", otpCode);
			i.putExtras(bundle);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
		}
	}
}
