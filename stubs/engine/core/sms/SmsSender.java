/*
 * Stand-in for an SMS billing service (not rebuilt): there is no billing service behind it, so
 * every send answers unpaid, reporting -1 to the callback at once.
 */
package engine.core.sms;

import javax.microedition.midlet.MIDlet;

public class SmsSender {
	private final GameScreen callback;

	public SmsSender(GameScreen callback) {
		this.callback = callback;
	}

	public void init(MIDlet midlet) {
		// Nothing to open: no billing service stands behind this sender.
	}

	public void send(String number, String text) {
		this.report();
	}

	public void sendFee(int pricePerMessage, String code, String type) {
		this.report();
	}

	private void report() {
		this.callback.handleAction(-1);
	}
}
