package com.ralrerio.mca.util;

import android.telephony.SmsMessage;
import android.util.Patterns;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Text checks for SMS length, typed numbers, contact search and e-mail addresses.
 */
public class CharacterUtil {

	/**
	 * True when the text needs more than one SMS part.
	 */
	public static boolean isMultiPartMessage(String message) {
		return SmsMessage.calculateLength(message, false)[0] > 1;
	}

	/**
	 * The SMS counter shown under a message: characters left in the current part / parts used.
	 */
	public static String countCharacter(String message) {
		int[] length = SmsMessage.calculateLength(message, false);
		return length[2] + "/" + length[0];
	}

	public static boolean isNumeric(String text) {
		return text != null && text.matches("[0-9]+");
	}

	/**
	 * Case- and accent-insensitive search of keyword in text.
	 */
	public static boolean isContains(String text, String keyword) {
		return text != null && keyword != null && plain(text).contains(plain(keyword));
	}

	public static boolean validateEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	private static String plain(String text) {
		String s = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		return s.replace('\u0111', 'd').replace('\u0110', 'D').toLowerCase(Locale.US);
	}
}
