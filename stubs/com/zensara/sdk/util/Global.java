// Stand-in for the payment SDK's constants: the SMS sent/delivered actions and the log tag.
package com.zensara.sdk.util;

public class Global {
	public static final String SENT = "com.zensara.sdk.SMS_SENT";
	public static final String DELIVERED = "com.zensara.sdk.SMS_DELIVERED";
	public static final String SMSManager = "SMSManager";
}
