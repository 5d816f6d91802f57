/*
 * Shows three logo images in timed stages, advancing one step per paint call, then drops the
 * images and hands control to the engine with host.setScreen(5). init must run before paint
 * because it loads the images and samples a background colour. paint ignores its Graphics argument
 * and draws through Draw.graphics.
 */
package st.splash;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.GameEngine;
import app.ui.Draw;

public class SplashScreen {
    private GameEngine host;
    private Image firstImage;
    private Image secondImage;
    private Image thirdImage;
    private int tick;
    private int backColor;
    private int slideOffset;

    public SplashScreen(GameEngine master) {
        this.host = master;
    }

    /**
     * Returns null if the resource cannot be read, after printing the stack trace.
     */
    private static Image loadImage(String filename) {
        try {
            return Image.createImage("/logores/" + filename + ".png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void init() {
        this.tick = 0;
        this.firstImage = loadImage("0");
        this.secondImage = loadImage("1");
        this.thirdImage = loadImage("2");
        int[] pixelData = new int[1];
        this.secondImage.getRGB(pixelData, 0, 1, 0, 0, 1, 1);
        // Reads the top-left pixel of the second image and drops its alpha byte, so the fill
        // behind that image uses that pixel's colour.
        this.backColor = pixelData[0] & 0xFFFFFF;
        System.out.println("spBackColor = " + this.backColor);
    }

    public final void paint(Graphics g) {
        Draw.graphics.setClip(0, 0, 240, 320);
        if (this.tick < 25) {
            Draw.fillBackground(0xFFFFFF);
            Draw.graphics.drawImage(this.firstImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        } else if (this.tick < 50) {
            Draw.graphics.setClip(0, 0, 240, 320);
            Draw.fillBackground(this.backColor);
            Draw.graphics.drawImage(this.secondImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            this.slideOffset++;
            Draw.fillBackground(0xFFFFFF);
            // From tick 50 the clip widens by 25 pixels per frame, starting at the image's left
            // edge, so the third image is revealed left to right, 25 pixels on the first frame.
            Draw.graphics.setClip(120 - this.thirdImage.getWidth() / 2, 0, this.slideOffset * 25, 320);
            Draw.graphics.drawImage(this.thirdImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        }
        this.tick++;
        if (this.tick > 75) {
            this.firstImage = null;
            this.secondImage = null;
            this.thirdImage = null;
            System.gc();
            this.host.setScreen(5);
        }
    }

    public SplashScreen() {}
}
