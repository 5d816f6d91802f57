/*
 * Stand-in for an SMS activation service (not rebuilt): the callback that SmsSession calls once
 * a send has its answer, whatever it is (SmsSession.succeeded tells which).
 */
package lib.mobile.ui;

public interface Screen {
	void onPurchaseAccepted();
}
