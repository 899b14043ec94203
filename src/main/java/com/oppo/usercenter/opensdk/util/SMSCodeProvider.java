package com.oppo.usercenter.opensdk.util;

import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the verification code from the SMS of the operators' service numbers.
 */
public class SMSCodeProvider {

	/** China Mobile's service numbers */
	public static final Pattern SMSMachineMobile = Pattern.compile("^(\\+86)?10657\\d*$");

	/** China Unicom's service numbers */
	public static final Pattern SMSMachineUnicom = Pattern.compile("^(\\+86)?10655\\d*$");

	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	/**
	 * The first run of 4 to 6 digits in the message, "" when there is none.
	 */
	public static String getSMSCode(SmsMessage message) {
		String body = message.getMessageBody();
		if (body == null) {
			return "";
		}
		Matcher matcher = CODE.matcher(body);
		return matcher.find() ? matcher.group() : "";
	}
}
