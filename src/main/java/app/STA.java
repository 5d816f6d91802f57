package app;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import app.ui.Draw;
import app.ui.SoundPlayer;

/**
 * The MIDlet. The first startApp sets instance (the JAD properties are read through it), creates
 * the canvas, which creates GameEngine, shows it and starts the canvas thread. Draw.run repaints
 * every 70 ms until Draw.stop, then calls notifyDestroyed.
 */
public final class STA extends MIDlet
{
	public static STA instance;
	private Draw canvas;

	protected void startApp()
	{
		if (canvas != null)
		{
			Display.getDisplay(this).setCurrent(canvas);
			return;
		}
		instance = this;
		canvas = new Draw();
		Display.getDisplay(this).setCurrent(canvas);
		new Thread(canvas).start();
	}

	// The canvas pauses itself in hideNotify.
	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		Draw.stop();
		SoundPlayer.stopAll();
	}
}
