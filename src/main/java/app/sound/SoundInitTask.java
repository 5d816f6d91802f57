/*
 * A Runnable whose run advances GameMain.Clock and then refreshes it, in that order.
 */
package app.sound;

import app.GameMain;

public final class SoundInitTask implements Runnable {
	public final void run() {
        GameMain.Clock.advance();
        GameMain.Clock.refresh();
	}
}
