/*
 * Stand-in for an SMS activation service (not rebuilt; static, as its callers use it): there is
 * no billing service behind it, so every send answers unpaid: succeeded stays false and the
 * listener is told.
 */
package lib.mobile.ui;

import java.util.Hashtable;

public final class SmsSession {
	/** Whether the last send was paid for; the program only reads it. */
	public static boolean succeeded = false;

	private static Screen listener;
	private static Hashtable params = new Hashtable();
	private static String text = "";

	public static void setListener(Screen screen) {
		listener = screen;
	}

	public static void open() {
		params.clear();
		succeeded = false;
		text = "";
	}

	public static void addParam(String name, String value) {
		if (value != null) {
			params.put(name, value);
		}
	}

	public static void send() {
		succeeded = false;
		text = "激活失败：没有短信计费服务，未付费。";
		if (listener != null) {
			listener.onPurchaseAccepted();
		}
	}

	/** The answer to the last send. */
	public static String getText() {
		return text;
	}
}
