/*
 * Stand-in for an SMS billing service (not rebuilt): the callback through which its sender
 * reports the result of a send. See SmsSender.
 */
package engine.core.sms;

public interface GameScreen {
	/** 1: the message went out and was paid for; -1: it did not. */
	void handleAction(int result);
}
