/*
 * Shows three logos in timed stages over 76 render calls within a 360x640 clip, then drops the
 * images and hands control to the engine; loadImages must run first.
 */
package app.splash;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.ui.Draw;
import game.GameEngine;

public class SplashScreen {
	private GameEngine controller;
	private Image frameStart;
	private Image frameMiddle;
	private Image frameEnd;
	private int frame;
	private int backColor;

	private int wipeStep;

	public SplashScreen(GameEngine controller) {
		this.controller = controller;
	}

	/**
	 * On a read error it prints the trace and returns null.
	 */
	private static Image loadLogo(String index) {
		try {
			return Image.createImage("/logores/" + index + ".png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public final void loadImages()
	{
		frame = 0;
		frameStart = loadLogo("0");
		frameMiddle = loadLogo("1");
		frameEnd = loadLogo("2");

		// background colour is taken from the top-left pixel of the middle logo, without alpha
		int[] rgb = new int[1];
		frameMiddle.getRGB(rgb, 0, 1, 0, 0, 1, 1);
		backColor = rgb[0] & 0x00FFFFFF;
		System.out.println("spBackColor = " + backColor);

	}

	public final void render(Graphics graphics) {
		Draw.graphics.setClip(0, 0, 360, 640);
		// Calls 0-24 show the first logo on white, 25-49 show the middle one on its sampled
		// colour, and 50-75 show the wiped last one.
		if(frame < 25)
		{
			Draw.fillBackground(0x00ffffff);

			Draw.graphics.drawImage(frameStart, 180, 320, Graphics.HCENTER | Graphics.VCENTER);
		}
		else if (frame < 50) {
			Draw.fillBackground(backColor);
			Draw.graphics.drawImage(frameMiddle, 180, 320, Graphics.HCENTER | Graphics.VCENTER);
		}
		else {
			// last logo is revealed by a clip that widens every frame
			++wipeStep;
			Draw.fillBackground(0x00ffffff);
			// The clip starts at the logo's left edge and gains 25 pixels per call: 25 on the
			// first wipe call, 650 by the 26th.
			Draw.graphics.setClip(180 - frameEnd.getWidth() / 2, 0, wipeStep * 25, 640);
			Draw.graphics.drawImage(frameEnd, 180, 320, Graphics.HCENTER | Graphics.VCENTER);

		}
		frame++;
		// True on the call that moves frame from 75 to 76.
		if (frame > 75) {
			frameStart = null;
			frameMiddle = null;
			frameEnd = null;
			System.gc();
			controller.setScreen(5);
		}
	}

	public SplashScreen() {}
}
