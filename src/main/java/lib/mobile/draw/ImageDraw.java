package lib.mobile.draw;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.ui.Draw;

/**
 * Drawing helpers the plain Graphics calls lack: a translucent fill, a region draw and an image
 * faded to a given alpha. All draws go to Draw.graphics, the canvas graphics of this frame.
 */
public final class ImageDraw {

    /**
     * Fills w by h at x, y with the colour rgb at alpha percent (0 draws nothing, 100 is opaque).
     * A translucent tile, w wide and up to 16 rows high, is drawn down the area inside a clip.
     */
    public static void fillAlpha(int x, int y, int w, int h, int rgb, int alpha) {
        Graphics g = Draw.graphics;
        if (w <= 0 || h <= 0 || alpha <= 0) {
            return;
        }
        if (alpha >= 100) {
            g.setColor(rgb);
            g.fillRect(x, y, w, h);
            return;
        }
        int rows = h < 16 ? h : 16;
        int[] argb = new int[w * rows];
        int pixel = ((alpha * 255 / 100) << 24) | (rgb & 0xFFFFFF);
        for (int i = 0; i < argb.length; ++i) {
            argb[i] = pixel;
        }
        Image tile = Image.createRGBImage(argb, w, rows, true);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(x, y, w, h);
        for (int top = y; top < y + h; top += rows) {
            g.drawImage(tile, x, top, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Draws the w by h part of img that starts at srcX, srcY, with its anchor point at x, y.
     */
    public static void drawRegion(Image img, int x, int y, int srcX, int srcY, int w, int h, int anchor) {
        drawRegion(img, x, y, srcX, srcY, w, h, anchor, 0);
    }

    /**
     * As above, with a Sprite transform (0 none, 2 mirror, 3 rotate 180, ...). The region is clipped
     * to the image; nothing is drawn when none of it lies inside.
     */
    public static void drawRegion(Image img, int x, int y, int srcX, int srcY, int w, int h, int anchor, int transform) {
        w = Math.min(w, img.getWidth() - srcX);
        h = Math.min(h, img.getHeight() - srcY);
        if (w > 0 && h > 0) {
            Draw.graphics.drawRegion(img, srcX, srcY, w, h, transform, x, y, anchor);
        }
    }
    /**
     * Returns a copy of img whose pixels keep alpha percent of their opacity; 100 and above
     * return img itself.
     */
    public static Image transform(Image img, int alpha) {
        if (img == null || alpha >= 100) {
            return img;
        }
        if (alpha < 0) {
            alpha = 0;
        }
        int w = img.getWidth();
        int h = img.getHeight();
        int[] argb = new int[w * h];
        img.getRGB(argb, 0, w, 0, 0, w, h);
        for (int i = 0; i < argb.length; ++i) {
            int a = (argb[i] >>> 24) * alpha / 100;
            argb[i] = (a << 24) | (argb[i] & 0xFFFFFF);
        }
        return Image.createRGBImage(argb, w, h, true);
    }
}
