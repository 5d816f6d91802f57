/*
 * Plays a splash sequence, one step per paint call: an intro image on white, then a flash image on
 * a colour sampled from it, then a logo revealed by a widening clip, before releasing the images
 * and switching the host stage; init must run first.
 */
package splash;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.Game;
import app.ui.render.GameCanvas;

public class SplashScreen {
	private Game host;
	private Image introImage, flashImage, logoImage;
	private int tick, backColor, slideOffset;
	public SplashScreen (Game reference) {
		host = reference;
	}
	private static Image loadImage(String s) {
		try {
			return Image.createImage("/logores/"+s+".png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	public final void init() {
		tick=0;
		introImage = loadImage("0");
		flashImage = loadImage("1");
		logoImage  = loadImage("2");
		int[] rgb = new int[1];
		flashImage.getRGB(rgb, 0, 1, 0, 0, 1, 1);
		// Alpha is masked off so the flash image's top-left pixel becomes a plain RGB fill.
		backColor=rgb[0] & 0xffffff;
		System.out.println("spBackColor = "+backColor);
	}
	public final void paint(Graphics graphics) {
		//reset the clip to the full screen
		GameCanvas.graphics.setClip(0,0,320,240);
		if (tick < 25) {
			GameCanvas.clearTo(0xffffff);
			GameCanvas.graphics.drawImage(introImage, 160, 120, 3);
		} else if (tick < 50) {
			GameCanvas.graphics.setClip(0,0,320,240);
			GameCanvas.clearTo(backColor);
			GameCanvas.graphics.drawImage(flashImage, 160, 120, 3);
		}
		else {
			slideOffset++;
			GameCanvas.clearTo(0xffffff);
			// The clip widens 25 pixels per logo frame from the logo's left edge, so the eleventh
			// frame shows 275 pixels.
			GameCanvas.graphics.setClip(160-logoImage.getWidth()/2,0,slideOffset*25,240);
			GameCanvas.graphics.drawImage( logoImage, 160, 120, 3);
		}
		tick++;
		if (tick > 75) {
			introImage = null;
			flashImage = null;
			logoImage = null;
			System.gc();
			host.setStage(5);
		}
	}
	public SplashScreen () {}
}
