/*
 * Stand-in for an SMS billing service (not rebuilt): hands out its sender. The type picks the
 * billing channel (3: fee codes, 0: plain SMS); the stand-in has one sender, which answers
 * unpaid.
 */
package st.sms;

import engine.core.sms.GameScreen;
import engine.core.sms.SmsSender;

public final class SenderFactory {
	public static SmsSender create(GameScreen callback, int type) {
		return new SmsSender(callback);
	}
}
