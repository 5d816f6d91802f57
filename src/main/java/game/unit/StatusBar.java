/*
 * A value bar with four states. State 0 draws nothing. State 1 animates the fill from empty to
 * full, and states 2 and 3 draw the current value in their own colours. tick moves states 1 and 2
 * on to 3 after a few calls, and draw passes the value and state colours to GameScreen.drawBar.
 */
package game.unit;

import app.medal.GameScreen;

public final class StatusBar {
	private int x;
	private int y;
	private int width;
	private int maxValue;
	private int currentValue;
	private int state;
	private int animFrame;
	private int hideTimer;

	public StatusBar(int _x, int top, int _width, int _maxValue) {
		super();
		x = _x;
		y = top;
		width = _width;
		maxValue = _maxValue;
		currentValue = maxValue;
		state = 0;
	}

	public final void setState(int _state) {
		// Setting the current state again is ignored, so a running animation or timer does not
		// restart.
		if (state == _state) {
			return;
		}
		state = _state;
		switch (state) {
		case 1:
			animFrame = 0;
			return;
		case 2:
			hideTimer = 0;
			return;
		case 0:
			return;
		}
	}

	public final void setValue(int _value) {
		currentValue = _value;
	}

	public final void setMax(int _max) {
		maxValue = _max;
	}

	public final void draw() {
		int fg = -1, barColor = -1;
		switch (state) {
		case 1:
			fg = 16777215;
			barColor = 11468792;
			break;
		case 2:
			fg = 16711680;
			barColor = 16777215;
			break;
		case 3:
			fg = 16777215;
			barColor = 11468792;
			break;
		case 0:
			return;
		}

		int drawVal = currentValue;
		if (state == 1) {
			// During the fill animation the shown value is maxValue * animFrame / 15; for example,
			// max 300 at frame 5 shows 100, whatever the current value is.
			drawVal = maxValue * animFrame / 15;
		}
		GameScreen.drawBar(drawVal, maxValue, x, y, width, fg, barColor,
				-1, 70);
	}

	public final int getState() {
		return state;
	}

	public final void tick() {
		switch (state) {
		case 1:
			// Each case checks before it increments: state 1 switches to 3 on its 16th tick, when
			// animFrame is already 15, and state 2 switches on its second tick.
			if (animFrame >= 15) {
				setState(3);
			}
			++animFrame;
			break;
		case 2:
			if (hideTimer >= 1) {
				setState(3);
			}
			++hideTimer;
			break;
		case 0:
			return;
		}
	}
}
